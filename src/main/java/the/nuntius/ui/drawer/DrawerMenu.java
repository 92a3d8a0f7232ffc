/*
 * Builds the white drawer menu: a logo, five MenuItemView rows stacked each below the previous
 * one, then a centred caller-ID button with a hint text underneath. The button and hint pick one
 * of two string pairs by DeviceUtils.isCallerIdInstalled, decided in the constructor and again in
 * refreshTexts, and both views start INVISIBLE. The rows and the button are public fields for code
 * outside this class, and enableItems and disableItems toggle the clickability of all six
 * together. onSizeChanged spreads spare vertical space over three gaps once the real height is
 * known.
 */
package the.nuntius.ui.drawer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;
import the.nuntius.ui.panel.IconTextButton;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeableTextView;
import the.nuntius.util.DeviceUtils;

public final class DrawerMenu extends ScaledRelativeLayout {
    
    private ScaledRelativeLayout container;
    
    private EdgeMatchImageView logo;
    public MenuItemView messagesItem;
    public MenuItemView secretBoxItem;
    public MenuItemView importantItem;
    public MenuItemView blockedItem;
    public MenuItemView settingItem;
    public IconTextButton callerIdItem;
    private SizeableTextView callerIdHint;
    
    public DrawerMenu(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        // Everything goes into this inner container, and positions chain through BELOW anchors, so
        // reordering rows means changing the anchor passed to the next placeView.
        container = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), MATCH_PARENT, MATCH_PARENT);
        
        logo = (EdgeMatchImageView) container.placeViewWithWrapper(new EdgeMatchImageView(context), 50, 60, WRAP_CONTENT, WRAP_CONTENT);
        logo.setSizeDp(121, 77);
        logo.setImageResource(R.drawable.menu_logo_beta);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        messagesItem = (MenuItemView) container.placeView(new MenuItemView(context), WRAP_CONTENT,
                WRAP_CONTENT, logo, new int[]{BELOW});
        // Rows start in R.color.text_color_count; MenuItemView.setHighlighted(false) later sets
        // its own fixed grey instead of this colour.
        messagesItem.setTextColor(getResources().getColor(R.color.text_color_count));
        messagesItem.setText(getResources().getString(R.string.__drawer_messages));
        messagesItem.setImageResource(R.drawable.menu_message_off);
        
        secretBoxItem = (MenuItemView) container.placeView(new MenuItemView(context), WRAP_CONTENT,
                WRAP_CONTENT, messagesItem, new int[]{BELOW});
        secretBoxItem.setTextColor(getResources().getColor(R.color.text_color_count));
        secretBoxItem.setText(getResources().getString(R.string.__drawer_SecretBox));
        secretBoxItem.setImageResource(R.drawable.menu_secretbox_off);
        
        importantItem = (MenuItemView) container.placeView(new MenuItemView(context), WRAP_CONTENT,
                WRAP_CONTENT, secretBoxItem, new int[]{BELOW});
        importantItem.setTextColor(getResources().getColor(R.color.text_color_count));
        importantItem.setText(getResources().getString(R.string.__drawer_Important));
        importantItem.setImageResource(R.drawable.menu_important_msm_off);
        
        blockedItem = (MenuItemView) container.placeView(new MenuItemView(context), WRAP_CONTENT,
                WRAP_CONTENT, importantItem, new int[]{BELOW});
        blockedItem.setTextColor(getResources().getColor(R.color.text_color_count));
        blockedItem.setText(getResources().getString(R.string.__drawer_Blocked));
        blockedItem.setImageResource(R.drawable.menu_block_off);
        
        settingItem = (MenuItemView) container.placeView(new MenuItemView(context), WRAP_CONTENT,
                WRAP_CONTENT, blockedItem, new int[]{BELOW});
        settingItem.setTextColor(getResources().getColor(R.color.text_color_count));
        settingItem.setText(getResources().getString(R.string.__drawer_Setting));
        settingItem.setImageResource(R.drawable.menu_setting_off);
        // The last row hides its divider; INVISIBLE keeps the space, so this row stays as tall as
        // the others.
        settingItem.divider.setVisibility(INVISIBLE);
        
        // 379 by 73, centred horizontally below the settings row; its top margin is set later in
        // onSizeChanged.
        callerIdItem = (IconTextButton) container.placeView(new IconTextButton(context),
                379, 73, new int[]{CENTER_HORIZONTAL}, settingItem, new int[]{BELOW});
        callerIdItem.setImageResource(R.drawable.menu_whoscall_logo);
        if(DeviceUtils.isCallerIdInstalled(getContext())){
            callerIdItem.setText(getResources().getString(R.string.__drawer_whoscall_user));            
        }else{
            callerIdItem.setText(getResources().getString(R.string.__drawer_whoscall_download));
        }
        // INVISIBLE rather than GONE keeps its layout space, so the hint anchored BELOW it keeps
        // its position.
        callerIdItem.setVisibility(View.INVISIBLE);
        
        callerIdHint = (SizeableTextView) container.placeView(new SizeableTextView(context), 380,
                WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, callerIdItem, new int[]{BELOW});
        callerIdHint.setGravity(Gravity.CENTER);
        callerIdHint.setTextColor(0xFF949FAB);
        callerIdHint.setTextSize(11);
        setScaledMargins(callerIdHint, 0, 9, 0, 0);
        if(DeviceUtils.isCallerIdInstalled(getContext())){
            callerIdHint.setText(getResources().getString(R.string.__whoscall_user_text));            
        }else{
            callerIdHint.setText(getResources().getString(R.string.__whoscall_download_text));
        }
        callerIdHint.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Re-reads all six labels and the hint from resources and re-evaluates the install check, so
     * the texts follow the current resource configuration and install state.
     */
    public final void refreshTexts(){
        messagesItem.setText(getResources().getString(R.string.__drawer_messages));
        secretBoxItem.setText(getResources().getString(R.string.__drawer_SecretBox));
        importantItem.setText(getResources().getString(R.string.__drawer_Important));
        blockedItem.setText(getResources().getString(R.string.__drawer_Blocked));
        settingItem.setText(getResources().getString(R.string.__drawer_Setting));
        if(DeviceUtils.isCallerIdInstalled(getContext())){
            callerIdItem.setText(getResources().getString(R.string.__drawer_whoscall_user));
            callerIdHint.setText(getResources().getString(R.string.__whoscall_user_text));
        }else{
            callerIdItem.setText(getResources().getString(R.string.__drawer_whoscall_download));
            callerIdHint.setText(getResources().getString(R.string.__whoscall_download_text));
        }
    }
    
    /**
     * Only clickability changes; listeners, visibility and colours stay as they are.
     */
    public final void enableItems() {
        messagesItem.setClickable(true);
        secretBoxItem.setClickable(true);
        importantItem.setClickable(true);
        blockedItem.setClickable(true);
        settingItem.setClickable(true);
        callerIdItem.setClickable(true);
    }
    
    public final void disableItems() {
        messagesItem.setClickable(false);
        secretBoxItem.setClickable(false);
        importantItem.setClickable(false);
        blockedItem.setClickable(false);
        settingItem.setClickable(false);
        callerIdItem.setClickable(false);
    }
    
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height in 640-wide layout units; the leftover space is spread over the gaps
        // above the logo, the menu items and the bottom button.
        final int adjustedHeight = h * 640 / screenWidth;
        // The fixed parts sum to 878 units; at or below that adjusted height, diff clamps to 0 and
        // the base gaps 58, 45 and 0 are used unchanged.
        final int diff = Math.max(adjustedHeight - 120 - 500 - 150 - 50 - 58 ,  0);
        setWrappedSize(logo, 50, 58 + diff * 1 / 18, WRAP_CONTENT, WRAP_CONTENT);
        setScaledMargins(messagesItem, 0, 45 + diff * 8 / 18, 0, 0);
        setScaledMargins(callerIdItem, 0, diff * 9 / 18, 0, 0);
    }
}
