/*
 * Builds an onboarding screen whose horizontal pager drives a frame-by-frame image animation, with
 * text pages, progress dots, and a bottom bar holding a start button, logo and terms and privacy
 * links. The constructor creates every view up front and then calls updateIntroFrame, which turns
 * the pager's scroll offset into a progress value over three screen widths. That method picks a
 * dot, hides every animated view, and shows and positions only those that belong to the current
 * progress band. settleScroll snaps the pager to a resting stop using the scrollCenter field that
 * updateIntroFrame last stored. setDotPosition keeps currentPage and scrolls the text strip one
 * screen width per page.
 */
package the.nuntius.ui.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.panel.PagedScrollView;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.ScaleMode;
import the.nuntius.ui.widget.SizeFitTextView;
import the.nuntius.ui.widget.SizeableTextView;

public final class IntroView extends ScaledRelativeLayout {
	
	int introHeight = 464;
	
	/**
	 * Title and body text views are added in page order, so index 0, 1 and 2 of each list belong
	 * to the same page.
	 */
	ArrayList<SizeableTextView> titleViews = new ArrayList<SizeableTextView>();
	ArrayList<SizeableTextView> bodyViews = new ArrayList<SizeableTextView>();
	
	/*scroller*/
	ScaledRelativeLayout pageContainer;
	LinearLayout dotsLayout;
	ScaledRelativeLayout contentLayer;
	/**
	 * Pager scroll x plus half the screen width, refreshed on each updateIntroFrame call and read
	 * later by settleScroll, so a settle reflects the last rendered frame rather than a fresh
	 * scroll read.
	 */
	int scrollCenter;
	/**
	 * Main horizontal scroller whose scroll offset is the single input for the whole animation.
	 */
	PagedScrollView pager;
	private PagedScrollView dotScroller;
	private ScaledRelativeLayout scrollContainer;
	
	/*image*/ 
	private EdgeMatchImageView handsetImage,listImage,bankIcon,questionIcon,friendIcon,yellowPageIcon,bankIconSmall,
								blockBankModule,blockBottomModule,blockQuestionModule;
	private ImageView secretMsgModule;
	private EdgeMatchImageView secretBoxTop;
	private ImageView secretBoxBottom;
	private EdgeMatchImageView secretUnlockIcon, startLogo;
	public ScaledRelativeLayout termsBar;
	private SizeFitTextView termsButton;
	private SizeFitTextView privacyButton;
	/*start btn*/
	public ScaledRelativeLayout startBar;
	
	
	/**
	 * Startup view
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public IntroView(Context context) {
		// Every nested ScaledRelativeLayout below is given the same updateScreenSize values as
		// this view before children are placed in it.
		super(context);
		
		updateScreenSize(720,1280,4096);
		
		// Opaque ARGB colour, since the top byte is FF.
		setBackgroundColor(0xFFF5F9FC);
		
		// relative view
		contentLayer = placeView(new ScaledRelativeLayout(context),LayoutParams.MATCH_PARENT,875,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		// The image layer is 875 high and pinned to the bottom, and the image coordinates below
		// are placed inside it; for example blockBottomModule at top 517 with height 358 and
		// secretBoxBottom at top 874 with height 1 both end at 875.
		contentLayer.updateScreenSize(720,1280,4096);
		/////////////////
		// init scroll view
		/////////////////
		
		//New Relative Layout  - middleLayer
		ScaledRelativeLayout middleLayer = placeView(new ScaledRelativeLayout(context),LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.ALIGN_PARENT_TOP});
		middleLayer.updateScreenSize(720,1280,4096);
		//Linear Layout - dotsLayout
		dotsLayout = middleLayer.placeView(new LinearLayout(context),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL});

		//layoutPage : center horizontal, below the dots
		pageContainer = middleLayer.placeView(new ScaledRelativeLayout(context),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_HORIZONTAL},dotsLayout,new int[]{RelativeLayout.BELOW});
		
		//Horizontal ScrollView :
		dotScroller = new PagedScrollView(context);
		// The dot scroller only moves through animateScrollTo in setDotPosition, so its scroll bar
		// stays hidden.
		dotScroller.setHorizontalScrollBarEnabled(false);
		scrollContainer=pageContainer.wrapInScrollView(dotScroller,LayoutParams.WRAP_CONTENT);
		scrollContainer.updateScreenSize(720,1280,4096);
	
		// content pages with scroll
		pager = new PagedScrollView(context);
		pager.setHorizontalScrollBarEnabled(false);
		// The main pager fills the full width of this view and takes its content height from its
		// children.
		wrapInScrollView(pager, ViewGroup.LayoutParams.MATCH_PARENT).updateScreenSize(720,1280,4096);
		
		/////////////////
		// init pages
		/////////////////
		ScaledRelativeLayout pLayer = scrollContainer;
		// tempView is reused for each text view in turn, and the title is kept in a named local so
		// the matching body can be placed BELOW it.
		SizeableTextView tempView;
		
		// text - title 1 
		tempView = pLayer.placeView(new SizeableTextView(getContext()),720,LayoutParams.WRAP_CONTENT);
		// Titles use 25 and bodies use 16 for text size, with the same dark colour and 50 of
		// scaled side padding on every page.
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(25);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(Html.fromHtml("<b>" + getStringResource(R.string.__intro_identify_number_title) + "</b>"));
		setScaledPadding(tempView, 50, 0, 50, 0);
		titleViews.add(tempView);
		// text - body 1
		SizeableTextView textTitle1=tempView;
		// Body text is aligned to the title's left edge and sits directly below it, so it lands on
		// the same 720-wide page.
		tempView=pLayer.placeView(new SizeableTextView(getContext()),720,LayoutParams.WRAP_CONTENT,textTitle1,new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_LEFT});
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(16);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(R.string.__intro_identify_number_text);
		tempView.setLineSpacing(12, 1);
		setScaledPadding(tempView, 50, 0, 50, 0);
		bodyViews.add(tempView);
		
		// The second title is offset 720 across in the text strip and the third at 1440, giving
		// one page per 720-wide slot that setDotPosition scrolls through.
		tempView = pLayer.placeViewWithWrapper(new SizeableTextView(getContext()),720,0,720, LayoutParams.WRAP_CONTENT);
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(25);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(Html.fromHtml("<b>" + getStringResource(R.string.__intro_block_spam_title) + "</b>"));
		setScaledPadding(tempView, 50, 0, 50, 0);
		titleViews.add(tempView);
		
		SizeableTextView textTitle = tempView;
		tempView = pLayer.placeView( new SizeableTextView(getContext()),720,LayoutParams.WRAP_CONTENT, textTitle, new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_LEFT});
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(16);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(R.string.__intro_block_spam_text);
		tempView.setLineSpacing(12, 1);
		setScaledPadding(tempView, 50, 0, 50, 0);
		bodyViews.add(tempView);
		
		tempView = pLayer.placeViewWithWrapper(new SizeableTextView(getContext()),1440,0,720, LayoutParams.WRAP_CONTENT);
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(25);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(Html.fromHtml("<b>" + getStringResource(R.string.__intro_secret_title) + "</b>"));
		setScaledPadding(tempView, 50, 0, 50, 0);
		titleViews.add(tempView);
		
		SizeableTextView textTitle2 = tempView;
		tempView = pLayer.placeView( new SizeableTextView(getContext()),720,LayoutParams.WRAP_CONTENT, textTitle2, new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_LEFT});
		tempView.setTextColor(0xFF2E3338);
		tempView.setTextSize(16);
		tempView.setGravity(Gravity.CENTER);
		tempView.setText(R.string.__intro_secret_text);
		tempView.setLineSpacing(12, 1);
		setScaledPadding(tempView, 50, 0, 50, 0);
		bodyViews.add(tempView);
		
		// content image
		
		// image place holder
		ScaledRelativeLayout cLayer = contentLayer;
		// Image rectangles are passed as left, top, width, height. These are the starting layouts,
		// and updateIntroFrame overwrites most of them on each frame.
		handsetImage = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 93,110,534, 765);
		handsetImage.setScaleType(ScaleMode.FIT_CENTER);
		handsetImage.setImageResource(R.drawable.intro_profile_list_handphone);

		//contact list
		listImage = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 200,270,290, 605);
		// MATCH_TOP scaling is used here, unlike the FIT_CENTER icons; the list and bankIconSmall,
		// which is only 40 high, use it.
		listImage.setScaleType(ScaleMode.MATCH_TOP);
		listImage.setImageResource(R.drawable.intro_profile_list);
		//bankIcon
		bankIcon = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 145,255,90, 90);
		bankIcon.setScaleType(ScaleMode.FIT_CENTER);
		bankIcon.setImageResource(R.drawable.intro_profile_bank);
		//blueIcon question
		questionIcon = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 145,400,90, 90);
		questionIcon.setScaleType(ScaleMode.FIT_CENTER);
		questionIcon.setImageResource(R.drawable.intro_profile_question);
		//yellowIcon friend
		friendIcon = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 145,545,90, 90);
		friendIcon.setScaleType(ScaleMode.FIT_CENTER);
		friendIcon.setImageResource(R.drawable.intro_profile_friend);
		//greenIcon yellow page
		yellowPageIcon = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 145,690,90, 90);
		yellowPageIcon.setScaleType(ScaleMode.FIT_CENTER);
		yellowPageIcon.setImageResource(R.drawable.intro_profile_yellowpage);
		//small bankIcon
		bankIconSmall = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 145,835,90, 40);
		bankIconSmall.setScaleType(ScaleMode.MATCH_TOP);
		bankIconSmall.setImageResource(R.drawable.intro_profile_bank);
		//blueModuleBank
		blockBankModule = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 116,225,488, 146);
		blockBankModule.setScaleType(ScaleMode.FIT_CENTER);
		blockBankModule.setImageResource(R.drawable.intro_block_bank_module);
		//mainModuleDefault
		blockBottomModule = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 116,517,488, 358);
		blockBottomModule.setScaleType(ScaleMode.MATCH_TOP);
		blockBottomModule.setImageResource(R.drawable.intro_block_bottom_module);
		//question module
		blockQuestionModule = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 116,371,488, 146);
		blockQuestionModule.setScaleType(ScaleMode.MATCH_RIGHT);
		blockQuestionModule.setImageResource(R.drawable.intro_block_question_module);
		//whiteModuleForSecretMsg
		secretMsgModule = cLayer.placeViewWithWrapper(new ImageView(this.context), 116,371,488, 146);
		// The secret message module and secretBoxBottom are plain ImageViews, so they take the
		// platform ScaleType rather than ScaleMode.
		secretMsgModule.setScaleType(ScaleType.FIT_CENTER);
		secretMsgModule.setImageResource(R.drawable.intro_secret_msg_module);
		//secretBoxTop
		secretBoxTop = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 116,225,488, 30);
		secretBoxTop.setScaleType(ScaleMode.MATCH_BOTTOM);
		secretBoxTop.setImageResource(R.drawable.intro_secret_box_top);
		//secretBoxBottom
		secretBoxBottom = cLayer.placeViewWithWrapper(new ImageView(this.context), 116,874,488, 1);
		// Starts one unit high; the unlock band stretches it up to 212 while moving its top from
		// 874 to 663.
		secretBoxBottom.setScaleType(ScaleType.FIT_XY);
		secretBoxBottom.setImageResource(R.drawable.intro_secret_box_bottom);
		//lockIcon
		secretUnlockIcon = cLayer.placeViewWithWrapper(new EdgeMatchImageView(this.context), 305,222,118, 118);
		secretUnlockIcon.setScaleType(ScaleMode.FIT_CENTER);
		secretUnlockIcon.setImageResource(R.drawable.intro_secret_box_unlock);
		
		// bottom bar
		ScaledRelativeLayout blayer = placeView(new ScaledRelativeLayout(getContext()),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		// The bottom bar layer fills the view so that its children can anchor to the bottom edge
		// independently of the 875-high image layer.
		blayer.updateScreenSize(720,1280,4096);
		
		// term of service : Relative Layout
		termsBar = blayer.placeView(new ScaledRelativeLayout(this.context),640,36,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
		// This left margin of 40 and bottom margin of 46 are the resting values that the final
		// animation band slides back to.
		setScaledMargins(termsBar, 40, 0, 0, 46);
		
		//text_center : Relative Layout
		ScaledRelativeLayout termsButtonContainer = termsBar.placeView(new ScaledRelativeLayout(this.context),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_IN_PARENT});
		// Each link's text size is fitted to its 34-unit layout height, read back from the layout
		// params just set.
		termsButton = termsButtonContainer.placeView(new SizeFitTextView(this.context), LayoutParams.WRAP_CONTENT,34);
		termsButton.setTextSizeFitPx(termsButton.getLayoutParams().height);
		termsButton.setGravity(Gravity.CENTER);
		termsButton.setText(R.string.__intro_termsofservice);
		termsButton.setTextColor(0xFF99A3A9);
		termsButton.setSingleLine(true);
		termsButton.setEllipsize(TruncateAt.END);
		//underline of termsButton
		View termsLine= termsButtonContainer.placeView(new View(this.context), LayoutParams.WRAP_CONTENT,1,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM},termsButton,new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_LEFT});
		termsLine.setBackgroundColor(0xFF99A3A9);
		// Both underline views are created aligned to their link but left GONE, so they take no
		// space.
		termsLine.setVisibility(View.GONE);
		
		//devider
		SizeFitTextView devider = termsButtonContainer.placeView(new SizeFitTextView(this.context),23,23,termsButton,new int[]{RelativeLayout.RIGHT_OF});
		// The divider sits to the right of the terms link, and the privacy link sits to the right
		// of the divider, so the three read in a row.
		devider.setTextSizeFitPx(devider.getLayoutParams().height);
		devider.setGravity(Gravity.CENTER);
		devider.setBackgroundResource(R.drawable.intro_start_text_devider);
		setScaledMargins(devider, 0, 7, 0, 0);
		
		//priavcyButton
		privacyButton = termsButtonContainer.placeView(new SizeFitTextView(this.context),LayoutParams.WRAP_CONTENT,34,devider,new int[]{RelativeLayout.RIGHT_OF});
		// Uses the same height-fitted single-line ellipsized style as the terms link.
		privacyButton.setTextSizeFitPx(privacyButton.getLayoutParams().height);
		privacyButton.setGravity(Gravity.CENTER);
		privacyButton.setText(R.string.__intro_privacy_policy);
		privacyButton.setTextColor(0xFF99A3A9);
		privacyButton.setSingleLine(true);
		privacyButton.setEllipsize(TruncateAt.END);
		View privacyLine= termsButtonContainer.placeView(new View(this.context), LayoutParams.WRAP_CONTENT,1,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM},privacyButton,new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_LEFT});
		privacyLine.setBackgroundColor(0xFF99A3A9);
		privacyLine.setVisibility(View.GONE);

		
		
		// star button : Relative Layout
		startBar = blayer.placeView(new ScaledRelativeLayout(this.context),480,89,termsBar,new int[]{RelativeLayout.ABOVE});
		// The start button sits directly ABOVE the terms bar inside the bottom layer.
		startBar.setBackgroundColor(0xFF58D1C3);
		// Left 120 and bottom 35 here; the last animation band later sets left 120 with bottom 34
		// when fully in.
		setScaledMargins(startBar, 120, 0, 0, 35);
		
		//text_center : Relative Layout
		SizeFitTextView startText = startBar.placeView(new SizeFitTextView(this.context),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,new int[]{RelativeLayout.CENTER_IN_PARENT});
		// setTextSize, not the fit-to-height call, because this text view's height is
		// WRAP_CONTENT.
		startText.setTextSize(19);
		startText.setGravity(Gravity.CENTER);
		startText.setText(R.string.__intro_start_button);
		startText.setTextColor(0xFFFFFFFF);
		setScaledPadding(startText,0,0,0,2);
		startText.setSingleLine(true);
		startText.setEllipsize(TruncateAt.END);
		
		// logo relative View
		ScaledRelativeLayout logoLayer = blayer.placeView(new ScaledRelativeLayout(this.context),LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,startBar,new int[]{RelativeLayout.ABOVE});
		// The logo layer fills the space above the start button, and the logo is centred
		// vertically in it.
		logoLayer.updateScreenSize(720,1280,4096);
		startLogo = logoLayer.placeView(new EdgeMatchImageView(this.context),304,268,new int[]{RelativeLayout.CENTER_VERTICAL});
		startLogo.setScaleType(ScaleMode.MATCH_LEFT);
		startLogo.setImageResource(R.drawable.intro_start_logo);
		// A left margin of 201 equals the value reached at the end of the final band's slide from
		// 921.
		setScaledMargins(startLogo, 201, 0, 0, 0);
		
	
		//update view
		updateIntroFrame();
		
		// SettleForwardTask runs one second after construction.
		postDelayed(new SettleForwardTask(this), 1000);
		
		// By this point updateIntroFrame has already called setDotPosition on an empty dotsLayout,
		// where the loop does nothing and the last-dot test compares 0 with -1. So the dots are
		// created here and position 0 is applied again to paint the first dot black.
		setDotCount(4);
		// currentPage is already 0 from its default, so this call only repaints the dots and does
		// not animate the text strip.
		setDotPosition(0);
		
		pager.setOnScrollListener(new ScrollCallbackAdapter(this));
		
		
	}
	
	/**
	 * Reads a string resource so it can be wrapped in bold tags before Html.fromHtml parses it.
	 */
	private String getStringResource(int resId){
		
		return getResources().getString(resId);
	
	}
	
	/**
	 * Animates the pager to a resting position chosen from the current scroll offset;
	 * forward selects the stop ahead of the offset instead of the one behind it.
	 */
	final void settlePager(boolean forward) {
		// Delegates to the static form so the same logic can run from objects that hold only a
		// view reference.
		settleScroll(this, forward);
	}

	/**
	 * Splits the scroll range into four quarter bands and animates to a stop in twelfths of the
	 * total width. Each duration is the distance to the stop divided by one quarter, times a
	 * per-case base time. Example with screenWidth 720: totalWidth 2160, a quarter is 540, the
	 * first stop 2.5/12 is 450, and offset 0 gives 450/540*300, which is 250 ms. Offsets below 0
	 * also fall into the first case.
	 */
	static void settleScroll(IntroView view, boolean forward) {
		int totalWidth = view.screenWidth * 3;
		// Undoes the half-screen shift added in updateIntroFrame, so offset equals the pager's
		// scroll x when it was last rendered.
		int offset = view.scrollCenter - view.screenWidth / 2;
		if (offset < totalWidth * 3.0f / 12.0f) {
			int duration = (int) (Math.abs(offset - totalWidth * 2.5f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 300.0f);
			// 2.5/12 of the range is progress 0.2083, where updateIntroFrame switches from the
			// flying icons to the settled list layout.
			view.pager.animateScrollTo((int) (totalWidth * 2.5f / 12.0f), duration);
		} else if (totalWidth * 3.0f / 12.0f <= offset && offset < totalWidth * 6.0f / 12.0f) {
			// In the second quarter, forward goes to 5.8/12 (progress about 0.483, the bottom
			// module fully raised) and backward returns to the first stop. Example at 720: offset
			// 600 forward gives |600-1044|/540*1500, which is 1233 ms.
			if (forward) {
				int duration = (int) (Math.abs(offset - totalWidth * 5.8f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 1500.0f);
				view.pager.animateScrollTo((int) (totalWidth * 5.8f / 12.0f), duration);
			} else {
				int duration = (int) (Math.abs(offset - totalWidth * 2.5f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 500.0f);
				view.pager.animateScrollTo((int) (totalWidth * 2.5f / 12.0f), duration);
			}
		} else if (totalWidth * 6.0f / 12.0f <= offset && offset < totalWidth * 9.0f / 12.0f) {
			if (forward) {
				// Forward from the third quarter stops at 8.5/12, progress about 0.708, where the
				// lock image replaces the rotated unlock icon.
				int duration = (int) (Math.abs(offset - totalWidth * 8.5f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 1500.0f);
				view.pager.animateScrollTo((int) (totalWidth * 8.5f / 12.0f), duration);
			} else {
				// Backward from the third quarter goes to 3.8/12, progress about 0.317, where the
				// question module reaches its enlarged 41,334,640,188 layout.
				int duration = (int) (Math.abs(offset - totalWidth * 3.8f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 1200.0f);
				view.pager.animateScrollTo((int) (totalWidth * 3.8f / 12.0f), duration);
			}
		} else if (forward) {
			// Forward from the last quarter scrolls to the full width, progress 1, where the logo,
			// start button and terms bar are fully opaque and in place.
			int duration = (int) (Math.abs(offset - totalWidth) / (totalWidth * 3.0f / 12.0f) * 700.0f);
			view.pager.animateScrollTo(totalWidth, duration);
		} else {
			// Backward from the last band lands at 8/12, the start of the unlock rotation.
			// Scrolling is switched off for the animation plus 400 ms, then PageScrollTask runs
			// with totalWidth.
			int duration = (int) (Math.abs(offset - totalWidth * 8.0f / 12.0f) / (totalWidth * 3.0f / 12.0f) * 800.0f);
			view.pager.setScrollEnabled(false);
			view.pager.animateScrollTo((int) (totalWidth * 8.0f / 12.0f), duration);
			// The extra 400 ms delay is measured from this call, so it starts counting at the same
			// moment as the animation.
			view.postDelayed(new PageScrollTask(view, totalWidth), duration + 400);
		}
	}

	
	/**
	 * Update current frame
	 */
	
	final void updateIntroFrame(){
		
		// init all image views
		
		handsetImage.setVisibility(View.INVISIBLE);
		// Every animated view is hidden first, so each progress band below only has to make its
		// own views visible; a view left out of a band stays hidden for that frame.
		listImage.setVisibility(View.INVISIBLE);
		bankIcon.setVisibility(View.INVISIBLE);
		questionIcon.setVisibility(View.INVISIBLE);
		friendIcon.setVisibility(View.INVISIBLE);
		yellowPageIcon.setVisibility(View.INVISIBLE);
		bankIconSmall.setVisibility(View.INVISIBLE);
		blockBankModule.setVisibility(View.INVISIBLE);
		blockQuestionModule.setVisibility(View.INVISIBLE);
		blockBottomModule.setVisibility(View.INVISIBLE);
		secretMsgModule.setVisibility(View.INVISIBLE);
		secretBoxTop.setVisibility(View.INVISIBLE);
		secretBoxBottom.setVisibility(View.INVISIBLE);
		secretUnlockIcon.setVisibility(View.INVISIBLE);
		startLogo.setVisibility(INVISIBLE);
		startBar.setVisibility(INVISIBLE);
		termsBar.setVisibility(INVISIBLE);
		 
		//handSetImage : reset to default position
		setWrappedSize(handsetImage, 93,110,534, 765);
		// The slide-out band clips the handset and switches it to MATCH_RIGHT, so its full
		// rectangle and FIT_CENTER are restored on every frame before any band runs.
		handsetImage.setScaleType(ScaleMode.FIT_CENTER);
		
		// get progress 
		scrollCenter = pager.getScrollX() + screenWidth / 2;//initial:0
		// Progress is scroll x over three screen widths, so 0 to 1 covers four stops. Example at
		// 720: scroll x 540 gives 540/2160, which is 0.25 and selects dot 1. The first line
		// divides by 2 in integers and this one in floats, so for an odd width they differ by half
		// a unit.
		float pageProgress = (scrollCenter - screenWidth / 2.0f) / (float) (screenWidth * 3.0f);

		// set progress dot for current scroll progress
		if (pageProgress < 0.25f) {
			// Dots change at each quarter, while the image bands below use finer twelfth and
			// twenty-fourth boundaries inside each quarter.
			setDotPosition(0);
		} else if (0.25f <= pageProgress&& pageProgress < 0.5f) {
			setDotPosition(1);
		} else if (0.5f <= pageProgress && pageProgress < 0.75f) {
			setDotPosition(2);
		} else {
			setDotPosition(3);
		}

		
		
		///////////////////////////////
		//////// scroll 1 start ///////
		///////////////////////////////
		if (0.0f<=pageProgress&&pageProgress<0.20833333f){
			// ex. 0 to 0.25/1.2
			// show handsetImage,listImage,bankIcon,questionIcon,friendIcon,yellowPageIcon
			handsetImage.setVisibility(View.VISIBLE);
			// moveProgress runs 0 to 1 across this band, and every offset is scaled by 1 -
			// moveProgress, so the icons start displaced and settle at 148,258 and the 84-unit
			// sizes. Example: at progress 0, bankIcon is at 98,158 with size 204.
			listImage.setVisibility(View.VISIBLE);
			bankIcon.setVisibility(View.VISIBLE);
			questionIcon.setVisibility(View.VISIBLE);
			friendIcon.setVisibility(View.VISIBLE);
			yellowPageIcon.setVisibility(View.VISIBLE);
			bankIconSmall.setVisibility(View.VISIBLE);
			// move imageSet : 0 - 1(100%)
			float moveProgress = pageProgress/0.20833333f;
			// get position -> fix value of position x y
			handsetImage.setImageResource(R.drawable.intro_profile_list_handphone);
			setWrappedSize(listImage, 200+(int)(65*moveProgress), 268, 290, 605);
			// The offsets are truncated to int after multiplying, so intermediate positions step
			// by whole units.
			setWrappedSize(bankIcon,148+(int)(-50*(1 - moveProgress)),258+(int)(-100*(1 - moveProgress)),84+(int)(120*(1 - moveProgress)), 84+(int)(120*(1 - moveProgress)));
			setWrappedSize(questionIcon,148+(int)(-120*(1 - moveProgress)),403+(int)(-60*(1 - moveProgress)),84+(int)(-20*(1 - moveProgress)), 84+(int)(-20*(1 - moveProgress)));
			setWrappedSize(friendIcon,148+(int)(400*(1 - moveProgress)),548+(int)(-100*(1 - moveProgress)),84+(int)(80*(1 - moveProgress)), 84+(int)(80*(1 - moveProgress)));
			setWrappedSize(yellowPageIcon,148+(int)(-50*(1 - moveProgress)),693+(int)(-50*(1 - moveProgress)),84+(int)(60*(1 - moveProgress)), 84+(int)(60*(1 - moveProgress)));
			setWrappedSize(bankIconSmall,148+(int)(90*(1 - moveProgress)),837+(int)(0*(1 - moveProgress)),84,38);
		}else if ( 0.20833333f <=pageProgress&&pageProgress < 0.25f ) {
			// ex.. 0.25/1.2 to 0.25
					
			handsetImage.setVisibility(View.VISIBLE);
			listImage.setVisibility(View.VISIBLE);
			bankIcon.setVisibility(View.VISIBLE);
			questionIcon.setVisibility(View.VISIBLE);
			friendIcon.setVisibility(View.VISIBLE);
			yellowPageIcon.setVisibility(View.VISIBLE);
			bankIconSmall.setVisibility(View.VISIBLE);
			
			// get position beforeStop
			handsetImage.setImageResource(R.drawable.intro_profile_list_handphone);
			// This is the settled layout that settleScroll's first stop lands on, and it matches
			// the end values of the previous band.
			setWrappedSize(listImage, 265, 268, 290, 605);
			setWrappedSize(bankIcon, 148, 258, 84, 84);
			setWrappedSize(questionIcon, 148, 403, 84, 84);
			setWrappedSize(friendIcon, 148, 548, 84, 84);
			setWrappedSize(yellowPageIcon, 148, 693, 84, 84);
			setWrappedSize(bankIconSmall, 148, 837, 84, 38);

		}
		
		
		///////////////////////////////
		////////  scroll 2	 ////////
		///////////////////////////////

		
		
		else if ( 0.25f <=pageProgress&&pageProgress<0.31666666f){
			
			// ex. 0.25 - 0.31
		
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockQuestionModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			
			// The second quarter swaps the handset to the block artwork and shows the three block
			// modules in place of the icon list.
			handsetImage.setImageResource(R.drawable.intro_block_handphone);
			
			// 0.0667 is the width of this band, so moveProgress reaches 1 at progress 0.3167.
			float moveProgress = (pageProgress - 0.25f)/0.06666667f;
			
			// 116,371,488,146 -> 41,334,640,188
			setWrappedSize(blockQuestionModule, 116+(int)(-75*moveProgress), 371+(int)(-37*moveProgress),488+(int)(152*moveProgress),146+(int)(42*moveProgress));
			blockQuestionModule.setImageResource(R.drawable.intro_block_question_module);
			
		}
		else if (  0.31666666f <=pageProgress&&pageProgress<0.4f ){
			
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockQuestionModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			
			setWrappedSize(blockQuestionModule,41,334,640,188);
			// Once enlarged, the question module shows the block image instead of the question
			// image.
			blockQuestionModule.setImageResource(R.drawable.intro_block_block_module);
		
		}
		else if (  0.4f <=pageProgress&&pageProgress<0.44166666666666665 ){
			
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockQuestionModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			
			// slide the block module out to the left, clipped at the left edge
			int moveAllLeftProgress = (int)((pageProgress - 0.4f)/0.041666668f*-681);
			// The offset goes from 0 to -681 across the band, which moves the 41-left, 640-wide
			// module fully past the left edge because 41 + 640 = 681.
			int	blockWidth = moveAllLeftProgress + 41+640;			
			int imageLeft = moveAllLeftProgress + 41;				
			
			// The left edge is clamped at 0 and the width shrinks to keep the right edge. Example
			// at progress 0.42: the offset is -326, the right edge is 355 and the left is -285, so
			// the module is drawn at 0 with width 355. At the band's end the width reaches 0.
			setWrappedSize(blockQuestionModule,Math.max(imageLeft, 0), 334, blockWidth-Math.max(imageLeft, 0), 188);
			blockQuestionModule.setImageResource(R.drawable.intro_block_block_module);
			
			
			// The bottom module is reset here so that scrolling back from the next band restores
			// its lower position.
			setWrappedSize(blockBottomModule,116,517,488, 358);	
			
		}
		
		else if ( 0.4416667f<= pageProgress && pageProgress < 0.48333335f ) {  
			
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			
			// move the bottom module up from 517 to 371, keeping its bottom edge at 875
			int imageTop = (int)((pageProgress - 0.4416667f)/0.041666668f* -146 + 517);
			
			// The height is 875 minus the top, so the bottom edge stays on the image layer's
			// bottom. Example at progress 0.4625: the top is 517 - 73 = 444 and the height is 431.
			setWrappedSize(blockBottomModule, 116,imageTop,488,875 - imageTop);
			blockBottomModule.setImageResource(R.drawable.intro_block_bottom_module);
			// Alpha is reset to 255 because the fade band at progress 0.5 lowers it and scrolling
			// backward must restore it.
			blockBankModule.setAlpha(255);
			blockBottomModule.setAlpha(255);
	
		}
		
		else if ( 0.48333335f<= pageProgress && pageProgress < 0.5f ) {
			
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			
			// Final raised layout of the bottom module: top 371 with height 504, which still ends
			// at 875.
			setWrappedSize(blockBottomModule, 116,371,488, 504);
			blockBottomModule.setImageResource(R.drawable.intro_block_bottom_module);
			blockBankModule.setAlpha(255);
			blockBottomModule.setAlpha(255);
			
		
		}
		else if ( 0.5f <= pageProgress && pageProgress < 0.5416667f) {
			
			handsetImage.setVisibility(View.VISIBLE);
			blockBankModule.setVisibility(View.VISIBLE);
			blockBottomModule.setVisibility(View.VISIBLE);
			secretMsgModule.setVisibility(View.VISIBLE);
			
			// Both modules fade from 255 to 0 over this band to reveal the secret message module.
			// Example at progress 0.5208: moveProgress is 0.5 and alpha is 127.
			float moveProgress = (pageProgress - 0.5f)/0.041666668f;
			blockBankModule.setAlpha((int)(255*(1-moveProgress)));
			blockBottomModule.setAlpha((int)(255*(1-moveProgress)));

		}
		else if ( 0.5416667f <= pageProgress && pageProgress < 0.5833333f) {
			
			handsetImage.setVisibility(View.VISIBLE);
			secretMsgModule.setVisibility(View.VISIBLE);
			
			float moveProgress = (pageProgress - 0.5416667f)/0.041666668f; 
			// Moves the message module from 116,371,488,146 to 141,462,443,132 over the band.
			setWrappedSize(secretMsgModule,116+(int)(25*moveProgress),371+(int)(91*moveProgress),488-(int)(45*moveProgress),146-(int)(14*moveProgress));

		}
		else if (  0.5833333f<= pageProgress && pageProgress < 0.625f) {

			
			handsetImage.setVisibility(View.VISIBLE);
			
			secretMsgModule.setVisibility(View.VISIBLE);
			// This is the message module's resting layout and the same rectangle the previous band
			// ends on.
			setWrappedSize(secretMsgModule,141,462,443, 132);
			
		
		
		}
		
		else if ( 0.625f <= pageProgress && pageProgress < 0.6666667f) {

			
			handsetImage.setVisibility(View.VISIBLE);
			
			secretMsgModule.setVisibility(View.VISIBLE);
			secretBoxTop.setVisibility(View.VISIBLE);
			secretBoxBottom.setVisibility(View.VISIBLE);
			secretUnlockIcon.setVisibility(View.VISIBLE);
			
			// Opens the box: the top piece grows from 30 to 438 high and the bottom piece rises
			// from 874 to 663 while it grows to 212. At moveProgress 1 the top piece ends at 225 +
			// 438 = 663, exactly where the bottom piece begins.
			float moveProgress = (pageProgress - 0.625f)/0.041666668f;
			
			setWrappedSize(secretBoxTop, 116,225,488, 30+(int)((438-30)*moveProgress));
			secretBoxTop.setImageResource(R.drawable.intro_secret_box_top);
			setWrappedSize(secretBoxBottom, 116,874-(int)((874-663)*moveProgress),488, 1+(int)((212-1)*moveProgress));
			// The unlock icon drops with the opening box from top 222 to 597, and its rotation is
			// cleared so that scrolling back from the rotation band starts upright.
			setWrappedSize(secretUnlockIcon, 305,222+(int)((597-222)*moveProgress),118, 118);
			secretUnlockIcon.setScaleType(ScaleMode.FIT_CENTER);
			secretUnlockIcon.setRotation(0);
			secretUnlockIcon.setImageResource(R.drawable.intro_secret_box_unlock);
			
		
		}
		else if (  0.6666667f<= pageProgress && pageProgress < 0.7083333f ) {

			
			handsetImage.setVisibility(View.VISIBLE);
			
			secretBoxTop.setVisibility(View.VISIBLE);
			secretBoxBottom.setVisibility(View.VISIBLE);
			secretUnlockIcon.setVisibility(View.VISIBLE);

		
			// Holds the fully opened box layout and turns the unlock icon from 0 to 90 degrees
			// across the band.
			float moveProgress = (pageProgress - 0.6666667f)/0.041666668f;
			
			setWrappedSize(secretBoxTop, 116,225,488, 438);
			secretBoxTop.setImageResource(R.drawable.intro_secret_box_top);
			setWrappedSize(secretBoxBottom, 116,663,488, 212);
			setWrappedSize(secretUnlockIcon, 305,597,118, 118);
			secretUnlockIcon.setScaleType(ScaleMode.FIT_CENTER);
			secretUnlockIcon.setRotation(90*moveProgress);
			secretUnlockIcon.setImageResource(R.drawable.intro_secret_box_unlock);
			
		}
		else if (  0.7083333f<= pageProgress && pageProgress < 0.75f ) {
			
			handsetImage.setVisibility(View.VISIBLE);
			
			secretBoxTop.setVisibility(View.VISIBLE);
			secretBoxBottom.setVisibility(View.VISIBLE);
			secretUnlockIcon.setVisibility(View.VISIBLE);
			
			// The message module is placed at its resting rectangle, although the visibility reset
			// at the top has already hidden it for this frame.
			setWrappedSize(secretMsgModule,141,462,443, 132);
			
			setWrappedSize(handsetImage, 93,110,534, 765);
			handsetImage.setImageResource(R.drawable.intro_block_handphone);
			
			setWrappedSize(secretBoxTop, 116,225,488, 438);
			secretBoxTop.setScaleType(ScaleMode.MATCH_BOTTOM);
			secretBoxTop.setImageResource(R.drawable.intro_secret_box_top);
			setWrappedSize(secretBoxBottom, 116,663,488, 212);
			setWrappedSize(secretUnlockIcon, 305,597,118, 118);
			secretUnlockIcon.setScaleType(ScaleMode.FIT_CENTER);
			secretUnlockIcon.setRotation(0);
			// The lock image replaces the unlock one, with rotation reset, marking the stop that
			// settleScroll targets at 8.5/12.
			secretUnlockIcon.setImageResource(R.drawable.intro_secret_box_lock);
			
		
		}
		
		
		else if ( 0.75f <= pageProgress && pageProgress < 0.8333333f) {
			
			handsetImage.setVisibility(View.VISIBLE);
			
			secretBoxTop.setVisibility(View.VISIBLE);
			secretBoxBottom.setVisibility(View.VISIBLE);
			secretUnlockIcon.setVisibility(View.VISIBLE);

			
			
			// Slides the handset and box pieces left by 626 across this band, clamping each left
			// edge at 0 and shrinking the width so the right edge keeps moving.
			float moveProgress = (pageProgress - 0.75f)/0.083333336f;
			
			// Example at moveProgress 0.5: the offset is -313, so the left is -220 and the right
			// edge is 314; the handset is drawn at 0 with width 314.
			int phoneLeft = 93 + (int)(-626 * moveProgress);
			int phoneWidth = phoneLeft+534;
			// The width is kept at least 1 and is capped at the full image width, which applies
			// while the left edge is still positive.
			phoneWidth=Math.max(phoneWidth, 1);
			setWrappedSize(handsetImage, Math.max(phoneLeft, 0),110,Math.min(phoneWidth, 534), 765);
			// MATCH_RIGHT keeps the right-hand part of the image visible while the view is clipped
			// from the left.
			handsetImage.setScaleType(ScaleMode.MATCH_RIGHT);
			handsetImage.setImageResource(R.drawable.intro_block_handphone);
			
			
			phoneLeft = 116 + (int)(-626 * moveProgress);
			phoneWidth = phoneLeft+488;
			phoneWidth=Math.max(phoneWidth, 1);
			
			setWrappedSize(secretBoxTop , Math.max(phoneLeft, 0),225,Math.min(phoneWidth, 488), 438);
			secretBoxTop.setScaleType(ScaleMode.MATCH_RIGHT);
			secretBoxTop.setImageResource(R.drawable.intro_secret_box_top);
			
			
			// secretBoxBottom reuses the left edge computed for secretBoxTop because both start at
			// 116 with width 488.
			phoneWidth = phoneLeft+488;
			phoneWidth=Math.max(phoneWidth, 1);
			setWrappedSize(secretBoxBottom, Math.max(phoneLeft, 0),663,Math.min(phoneWidth, 488), 212);

			phoneLeft = 305 + (int)(-626 * moveProgress);
			phoneWidth = phoneLeft+118;
			phoneWidth=Math.max(phoneWidth, 1);
			setWrappedSize(secretUnlockIcon, Math.max(phoneLeft, 0),597,Math.min(phoneWidth, 118), 118);
			secretUnlockIcon.setScaleType(ScaleMode.MATCH_RIGHT);
			secretUnlockIcon.setImageResource(R.drawable.intro_secret_box_lock);
			
		}
		else {

			// This branch covers progress from 0.8333 on and fades the bottom bar views in with
			// the float setAlpha, from 0 to 1.
			startLogo.setVisibility(VISIBLE);
			startBar.setVisibility(VISIBLE);
			termsBar.setVisibility(VISIBLE);
			
			
			// Example at progress 0.9167: moveProgress is 0.5, alpha is 0.5, and the logo margin
			// is 921 - 360, which is 561.
			float moveProgress = (pageProgress - 0.8333333f)/0.16666667f;
			startLogo.setAlpha(moveProgress); 
			startBar.setAlpha(moveProgress); 
			termsBar.setAlpha(moveProgress); 
			
			// slide logo, start button and terms bar in from the right
			setScaledMargins(startLogo, (int)(921+(-720*moveProgress)), 0, 0,0);  
			// requestLayout is called because only the margins changed, and a new layout pass is
			// needed to move the view.
			startLogo.requestLayout();
			
			setScaledMargins(startBar, (int)(840+(-720*moveProgress)), 0, 0, 34);
			startBar.requestLayout();
			
			// Ends at left 40 with bottom 46, the margins set in the constructor.
			setScaledMargins(termsBar, (int)(760+(-720*moveProgress)), 0, 0, 46);
			termsBar.requestLayout();
			
		}
		
		// New click listeners are attached on every frame, each replacing the one set before.
		termsButton.setOnClickListener(new TermsClickListener(this));
		privacyButton.setOnClickListener(new PrivacyClickListener(this));
		
		
	}

	

	/**
	 * The dot index last applied by setDotPosition; it starts at 0.
	 */
	private int currentPage;
	
	public final int getCurrentPage() {
		
		return currentPage;

	}

	/**
	 * Open URL listener
	 */
	LinkHandler urlClickListener;

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The adjustment is posted to the message queue with the new height instead of running
		// inside the size-change callback.
		post(new LayoutAdjuster(this, h));

	}

	public final void setDotCount(int dotCount) {
		
		// Existing dots are removed first, so calling this again replaces the dots instead of
		// adding to them.
		dotsLayout.removeAllViews();
			
		for (int i = 0; i < dotCount; i++) {
			// Each dot is a 34-unit square with 9 or 10 units of padding per side, so the visible
			// dot is about 15 units across.
			ImageView tempView = placeInLinear(dotsLayout, new ImageView(getContext()), 34, 34);
			tempView.setScaleType(ScaleType.FIT_XY);
			tempView.setImageResource(R.drawable.dot_gray);
			// Dots start gray; setDotPosition paints the selected one black.
			setScaledPadding(tempView, 9, 9, 10, 10);
		}

	}
	
	public final void setDotPosition(int position) {
		
		// The text strip only animates when the page changes, so repeated calls with the same
		// position during scrolling just repaint the dots.
		if (currentPage != position) {
			
			// Each page is one screen width in the text strip, so page 2 scrolls to twice the
			// width over 400 ms.
			currentPage = position; 
			
			// scroll the page texts to the current page
			dotScroller.animateScrollTo(screenWidth * currentPage,400);

		}

		// Only the dot whose index equals position turns black; a position outside the range
		// leaves every dot gray.
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			
			ImageView tempView = (ImageView) dotsLayout.getChildAt(i);
			
			if (i == position) {
				
				tempView.setImageResource(R.drawable.dot_black);
			
			} else {
				
				tempView.setImageResource(R.drawable.dot_gray);
			
			}

		}

		// last dot
		if (position == dotsLayout.getChildCount() - 1) {
			// On the last dot the whole dot row is hidden, which with four dots happens from
			// progress 0.75 on.
			dotsLayout.setVisibility(View.INVISIBLE);
		} else {
			dotsLayout.setVisibility(View.VISIBLE);
		}

	}

	

	public final void setOnUrlClickListener(LinkHandler handler) {
		
		// Stores the handler in the package-visible field urlClickListener.
		urlClickListener = handler;
	
	}

}
