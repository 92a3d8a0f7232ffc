/*
 * Builds list, grid or gallery rows through subclass createView and bindView hooks, over an
 * ArrayList it serves by position. On a newly created row it ensures layout params matching the
 * parent type. It rescales any fixed pixel width or height from a 640px design width to the screen
 * width, so layouts drawn for one width scale proportionally. Recycled rows skip the setup and are
 * only rebound.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ScaledAdapter<T, V extends View> extends BaseAdapter {
    
    /**
     * Both protected, so a subclass can change them. They take effect only for views created after
     * the change.
     */
    protected int designWidth = 640;
    protected int screenWidth;
    protected int screenHeight;
    protected int displayWidth;
    private ArrayList<T> items;

    public Context context;
    
    public ScaledAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        
        // Screen size is read once, in the constructor; a later rotation does not update these
        // fields.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.displayWidth = screenWidth;
    }
    
    /**
     * Called only when there is no view to recycle; the result must not be null, because its
     * layout params are read right after.
     */
    public abstract V createView();
    public abstract void bindView(int position, V view);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unchecked cast: a recycled view must be one this adapter created, or the cast fails when
        // bindView receives it.
        V view = (V) convertView;
        if (view == null) {
            view = createView();
            
            // Each branch uses the parent's own LayoutParams subclass with WRAP_CONTENT on both
            // axes, so only sizes set inside createView get scaled.
            if (view.getLayoutParams() == null) {
                if (parent instanceof ListView) {
                    view.setLayoutParams(new ListView.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                } else if (parent instanceof GridView) {
                    view.setLayoutParams(new GridView.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                } else if (parent instanceof Gallery) {
                    view.setLayoutParams(new Gallery.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                } else {
                    view.setLayoutParams(new LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }

            int layoutWidth = view.getLayoutParams().width;
            if (layoutWidth != LayoutParams.WRAP_CONTENT
                    && layoutWidth != LayoutParams.MATCH_PARENT) {
                // Scaling runs only at creation, so reused views are never scaled twice. For
                // example, width 320 with displayWidth 1080 gives 320*1080/640 = 540 + 0.5, which
                // truncates to 540.
                view.getLayoutParams().width = (int) ((float) (layoutWidth * displayWidth) / designWidth + 0.5f);
            }
            
            int layoutHeight = view.getLayoutParams().height;
            if (layoutHeight != LayoutParams.WRAP_CONTENT
                    && layoutHeight != LayoutParams.MATCH_PARENT) {
                view.getLayoutParams().height = (int) ((float) (layoutHeight * displayWidth) / designWidth + 0.5f);
            }
        }
        
        // Binding runs on both new and recycled views.
        bindView(position, view);
        return view;
    }
}
