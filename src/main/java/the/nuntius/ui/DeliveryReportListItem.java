/*
 * A row in a delivery report list that shows the recipient's name, a status text with a matching
 * icon, and an optional delivery date. The child views are found in onFinishInflate, so
 * bindReport() needs an inflated layout.
 */
package the.nuntius.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import the.nuntius.R;
import the.nuntius.ui2.ContactCache;

public class DeliveryReportListItem extends LinearLayout
{
    private TextView recipientView;

    private TextView statusView;

    private TextView deliveryDateView;

    private ImageView iconView;

    DeliveryReportListItem(Context context)
    {
	super(context);
    }

    public DeliveryReportListItem(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    public final void bindReport(String recipient, String status,
	    String deliveryDate)
    {
	if (!TextUtils.isEmpty(recipient))
	{
	    // The name comes from the contact cache entry for the recipient; an empty recipient shows
	    // blank text instead.
	    ContactCache contact = ContactCache
		    .get(recipient, false);
	    recipientView.setText(contact.getName());
	}
	else
	{
	    recipientView.setText("");
	}
	statusView.setText(status);

	Context context = getContext();
	String deliveredSt = context.getString(R.string.status_received);
	String failedSt = context.getString(R.string.status_failed);
	String pendingSt = context.getString(R.string.status_pending);
	String rejectSt = context.getString(R.string.status_rejected);

	// The status is matched exactly against localized strings, so the text must come from those
	// same resources. Failed and rejected share the not-delivered icon, and a status that matches
	// none of them leaves the icon unchanged.
	if (status.compareTo(deliveredSt) == 0)
	{
	    iconView.setImageResource(R.drawable.ic_sms_mms_delivered);
	}
	else if (status.compareTo(failedSt) == 0)
	{
	    iconView.setImageResource(R.drawable.ic_sms_mms_not_delivered);
	}
	else if (status.compareTo(pendingSt) == 0)
	{
	    iconView.setImageResource(R.drawable.ic_sms_mms_pending);
	}
	else if (status.compareTo(rejectSt) == 0)
	{
	    iconView.setImageResource(R.drawable.ic_sms_mms_not_delivered);
	}

	// A null or empty date hides the date view entirely rather than showing blank text.
	if (TextUtils.isEmpty(deliveryDate))
	{
	    deliveryDateView.setVisibility(View.GONE);
	}
	else
	{
	    deliveryDateView.setVisibility(View.VISIBLE);
	    deliveryDateView.setText(deliveryDate);
	}

    }

    @Override
    protected void onFinishInflate()
    {
	super.onFinishInflate();
	recipientView = (TextView) findViewById(R.id.recipient);
	statusView = (TextView) findViewById(R.id.status);
	deliveryDateView = (TextView) findViewById(R.id.delivery_date);
	iconView = (ImageView) findViewById(R.id.icon);
    }
}
