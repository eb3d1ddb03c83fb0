/*
 * Builds one of three exit-confirmation layouts inside this RelativeLayout. The constructor picks
 * the layout from a numeric type and, for the promo variant, from the screen orientation. Each
 * builder makes its whole view tree in code, sizes most pieces as fixed base values times
 * AdSize.getScale(), and attaches one full-size parent to this view. Yes buttons call the exit
 * listener, and cancel buttons and the invisible corner areas call the cancel listener. The more
 * button is shown only when FeatureFlags allows it and calls the more listener. Ad cards and
 * posters take their data from AdRepository and open through AdUtils.openAd.
 */
package ad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.racergame.racer.ads.AdSize;
import com.racergame.racer.ads.canvas.listener.OnExitListener;
import com.racergame.racer.ads.canvas.listener.OnMoreListener;
import com.racergame.racer.ads.canvas.listener.OnNoListener;

import java.util.List;

/**
 * 退出对话框
 */
public class ExitDialog extends RelativeLayout {
	/**
	 * Notified by every yes button; it may be null, and each handler checks for that before
	 * calling it.
	 */
	private OnExitListener exitListener;
	/**
	 * Notified by cancel and, in the confirm and item layouts, by the transparent corner square;
	 * null is allowed and is checked in every handler.
	 */
	private OnNoListener cancelListener;
	/**
	 * Notified by the optional more button, which is built only when FeatureFlags.isMoreEnabled()
	 * is true at build time; null is allowed.
	 */
	private OnMoreListener moreListener;

	/**
	 * The listeners are stored before a builder runs, and each click handler reads these fields
	 * when clicked. Type 101 builds the confirm box, 102 the item-card box and 103 a promo layout.
	 * Any other value adds no children, so the view stays empty.
	 */
	public ExitDialog(Context context, int type, OnExitListener exitListener, OnNoListener cancelListener, OnMoreListener moreListener) {
		super(context);
		this.exitListener = exitListener;
		this.cancelListener = cancelListener;
		this.moreListener = moreListener;
		switch (type) {
			case 101:
				buildConfirmView(context);
				break;
			case 102:
				buildItemView(context);
				break;
			case 103:
				// Landscape gets the side-by-side poster and text layout; portrait gets the poster
				// framed above a bottom button strip.
				if (AdSize.isLandscape()) {
					buildFriendsView(context);
				}else {
					buildPromoView(context);
				}
				break;
		}
	}

	/**
	 * build confirm dialog
	 * 
	 * @param context
	 */
	public void buildConfirmView(Context context) {
		// Builds a 320 by 160 box in scaled units, centred on screen, holding a title, a bottom
		// row of image buttons and an invisible tap area at the top right; at a scale of 1.5 the
		// box is 480 by 240 px.
		RelativeLayout parent = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout contentParent = new RelativeLayout(context);
		contentParent.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_bg"));
		RelativeLayout.LayoutParams contentParentParams = new RelativeLayout.LayoutParams((int)(320 * AdSize.getScale()), (int)(160 * AdSize.getScale()));
		contentParentParams.addRule(CENTER_IN_PARENT);
		parent.addView(contentParent, contentParentParams);

		// The title gets a band 50 scaled units tall, centred in the box, and TOP gravity pins the
		// text to the top of that band.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getScale()));
		titleParams.addRule(CENTER_IN_PARENT);

		TextView textView = new TextView(context);
		textView.setText("Are you sure to exit?");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		textView.setGravity(Gravity.TOP);
		contentParent.addView(textView, titleParams);

		// content
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The row fills the box but keeps 20 scaled units from the left, right and bottom edges,
		// and bottom gravity drops the buttons onto that bottom margin.
		contentParams.setMargins((int)(20 * AdSize.getScale()), 0, (int) (20 * AdSize.getScale()), (int)(20 * AdSize.getScale()));
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		buttonParent.setGravity(Gravity.BOTTOM);
		contentParent.addView(buttonParent, contentParams);

		// button
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all buttons in the row, each with weight 1, so the spare
		// width is split evenly across two buttons, or three when more is shown.
		buttonParams.weight = 1f;
		// button - yes
		ImageButton button = new ImageButton(context);
		button.setImageResource(ResUtils.getResId(context, "racergame_btns_yes"));
		button.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(button, buttonParams);
		// button - more
		if (FeatureFlags.isMoreEnabled()) {
			ImageButton moreBtn = new ImageButton(context);
			moreBtn.setImageResource(ResUtils.getResId(context, "racergame_btns_more"));
			moreBtn.setBackgroundColor(Color.TRANSPARENT);
			buttonParent.addView(moreBtn, buttonParams);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}

		// button - cancel
		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResUtils.getResId(context, "racergame_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(cancelButton, buttonParams);
		// A 50 by 50 scaled square aligned to the box's right edge, and to the top by default;
		// with a transparent background and no text it is an invisible hit area that cancels like
		// the cancel button.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int)(50 * AdSize.getScale()), (int) (50 * AdSize.getScale()));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button close = new Button(context);
		close.setBackgroundColor(Color.TRANSPARENT);
		contentParent.addView(close, closeParams);

		// The tree is attached once all children are in place; the listeners below are set after
		// attaching and take effect on later clicks.
		addView(parent, parentParams);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In this layout yes first asks the activity held in SplashCache to finish and
				// only then notifies the exit listener; the other layouts only notify the
				// listener.
				SplashCache.activity.finish();
				if (exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});
	}

	/**
	 * build item dialog
	 * 
	 * @param context
	 */
	public void buildItemView(Context context) {
		// Shows one or two ad cards above an exit prompt and a button row; with one item the box
		// is 90 scaled units shorter, the height of one card, and the second card is skipped.
		RelativeLayout parent = new RelativeLayout(context);
		RelativeLayout.LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// other stays null on the one-item path; it is read only inside the offset == 0 branch,
		// which only the multi-item path reaches.
		AdItem item,other = null;
		List<AdItem> items = AdRepository.getItems();
		int offset = 0;
		// offset doubles as the second-card flag: 90 means a single item, 0 means two cards from
		// two picked indexes.
		if(items.size() == 1){
			offset = 90;
			item = items.get(0);
		}else{
			// Asks for two indexes between 0 and size-1 inclusive; indexes[0] feeds the first card
			// and indexes[1] the second.
			int[] indexes = AdUtils.pickIndexes(0, items.size()-1, 2);
			item = items.get(indexes[0]);
			other = items.get(indexes[1]);
		}
		
		RelativeLayout container = new RelativeLayout(context);
		container.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_bg"));
		// The box height is 320 minus offset in scaled units: 230 for one card and 320 for two, or
		// 460 and 640 px at a scale of 2.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int)(320 * AdSize.getScale()), (int)((320 - offset) * AdSize.getScale()));
		containerParams.addRule(CENTER_IN_PARENT);
		parent.addView(container, containerParams);

		RelativeLayout contentParent = new RelativeLayout(context);
		contentParent.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_itembg"));
		RelativeLayout.LayoutParams contentParentParams = new RelativeLayout.LayoutParams((int)(280 * AdSize.getScale()), (int)(90 * AdSize.getScale()));
		// The first card sits 35 units below the box top and 20 in from each side; 20 + 280 + 20 =
		// 320, the box width.
		contentParentParams.setMargins((int)(20 * AdSize.getScale()), (int)(35 * AdSize.getScale()), (int)(20 * AdSize.getScale()), 0);
		container.addView(contentParent, contentParentParams);

		// This params object is used by both cards' get buttons, each in its own card, and pins
		// the button to the card's right edge, vertically centred.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
	
		// The icon is 60 units square with 10 units of left and top margin; the texts start at 85,
		// which is 10 + 60 + 15, so they clear the icon.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(60 * AdSize.getScale()), (int)(60 * AdSize.getScale()));
		imageParams.setMargins((int)(10 * AdSize.getScale()), (int)(10 * AdSize.getScale()), (int)(10 * AdSize.getScale()), 0);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.setMargins((int)(85 * AdSize.getScale()), (int)(10 * AdSize.getScale()), 0, 0);
		RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The subtitle keeps 85 units free on the right, where the get button sits, and
		// setSingleLine below keeps it to one line.
		subTitleParams.setMargins((int)(85 * AdSize.getScale()), (int)(40 * AdSize.getScale()), (int)(85 * AdSize.getScale()), 0);
		
		// add App button
		ImageButton addButton = new ImageButton(context);
		addButton.setImageResource(ResUtils.getResId(context, "racergame_btns_free"));
		addButton.setBackgroundColor(Color.TRANSPARENT);
		contentParent.addView(addButton, buttonParams);
		// Link and type are copied into finals for the anonymous listener, so a click opens the
		// values read from item at build time.
		final String finalLink = item.link;
		final int finalAdType = item.type;
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdUtils.openAd(context, finalLink,finalAdType);
			}
		});

		ImageView iconView = new ImageView(context);
		try {
				// The cache key is "img-" plus the hashCode of the text after the last '/', or of
				// the whole URL when no '/' appears past index 0; for a URL ending in /icon.png
				// the key is "img-" + "icon.png".hashCode().
				String key = "img-" + (item.imageUrl).hashCode();
				int index = (item.imageUrl).lastIndexOf('/');
				if(index > 0){
					key = "img-" + (item.imageUrl).substring(index + 1).hashCode();
				}
				// A cache miss shows the bundled placeholder icon; any exception in this block,
				// such as a null imageUrl, is caught and leaves the icon empty, but it is still
				// added below.
				Bitmap bitmap = AdUtils.loadCachedBitmap(key);
				if (bitmap != null) {
					iconView.setImageBitmap(bitmap);
				} else {
					iconView.setImageResource(ResUtils.getResId(context, "racergame_more_icon"));
				}
			} catch (Exception e) {
				
			}
		contentParent.addView(iconView, imageParams);

		TextView textView = new TextView(context);
		textView.setText(item.title);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		contentParent.addView(textView, titleParams);

		TextView textView_sub = new TextView(context);
		textView_sub.setText(item.subtitle);
		textView_sub.setSingleLine();
		textView_sub.setTextColor(Color.WHITE);
		textView_sub.setTextSize(12);
		contentParent.addView(textView_sub, subTitleParams);
		
	
		// Runs only on the two-item path. The second card copies the first but has a 130 unit top
		// margin, 35 + 90 + 5, which leaves a 5 unit gap under the first card.
		if(offset == 0){
			RelativeLayout contentParent1 = new RelativeLayout(context);
			contentParent1.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_itembg"));
			RelativeLayout.LayoutParams contentParentParams1 = new RelativeLayout.LayoutParams((int)(280 * AdSize.getScale()), (int)(90 * AdSize.getScale()));
			contentParentParams1.setMargins((int)(20 * AdSize.getScale()), (int)(130 * AdSize.getScale()), (int)(20 * AdSize.getScale()), 0);
			container.addView(contentParent1, contentParentParams1);
	
			
			// The title and subtitle get their own params here, while buttonParams and imageParams
			// are shared with the first card.
			RelativeLayout.LayoutParams titleParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			titleParams1.setMargins((int)(85 * AdSize.getScale()), (int)(10 * AdSize.getScale()), 0, 0);
			RelativeLayout.LayoutParams subTitleParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			subTitleParams1.setMargins((int)(85 * AdSize.getScale()), (int)(40 * AdSize.getScale()), (int)(85 * AdSize.getScale()), 0);
			
			// add App button
			ImageButton addButton1 = new ImageButton(context);
			addButton1.setImageResource(ResUtils.getResId(context, "racergame_btns_free"));
			addButton1.setBackgroundColor(Color.TRANSPARENT);
			contentParent1.addView(addButton1, buttonParams);
			final String finalLink1 = other.link;
			final int finalAdType1 = other.type;
			addButton1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AdUtils.openAd(context, finalLink1, finalAdType1);
				}
			});
	
			ImageView iconView1 = new ImageView(context);
			try{
					String key = "img-" + (other.imageUrl).hashCode();
					int index = (other.imageUrl).lastIndexOf('/');
					if(index > 0){
						// Uses the same key rule as the first card, done in two steps: the last
						// path segment first, then its hashCode.
						key = other.imageUrl.substring(index + 1);
						key = "img-" + key.hashCode();
					}
					Bitmap bitmap = AdUtils.loadCachedBitmap(key);
					if (bitmap != null) {
						iconView1.setImageBitmap(bitmap);
					} else {
						iconView1.setImageResource(ResUtils.getResId(context, "racergame_more_icon"));
					}
			} catch (Exception e) {}
			contentParent1.addView(iconView1, imageParams);
	
			TextView textView1 = new TextView(context);
			textView1.setText(other.title);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setTextColor(Color.WHITE);
			textView1.setTextSize(16);
			contentParent1.addView(textView1, titleParams1);
	
			TextView textView_sub1 = new TextView(context);
			textView_sub1.setText(other.subtitle);
			textView_sub1.setSingleLine();
			textView_sub1.setTextColor(Color.WHITE);
			textView_sub1.setTextSize(12);
			contentParent1.addView(textView_sub1, subTitleParams1);
		}
		
		
		
		// The exit prompt is bottom-aligned, centred and lifted 45 units, which puts it above the
		// bottom-anchored button row.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getScale()));
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.setMargins(0, 0, 0, (int)(45 * AdSize.getScale()));
		TextView textView_Close = new TextView(context);
		textView_Close.setText("Are you sure to exit?");
		textView_Close.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView_Close.setTextColor(Color.BLACK);
		textView_Close.setTextSize(18);
		container.addView(textView_Close, closeParams);
		
		// content
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The button row fills the container with bottom gravity and a 10 unit bottom margin, half
		// the confirm layout's 20.
		contentParams.setMargins((int)(20 * AdSize.getScale()), 0, (int) (20 * AdSize.getScale()), (int)(10 * AdSize.getScale()));
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		buttonParent.setGravity(Gravity.BOTTOM);
		container.addView(buttonParent, contentParams);

		// button
		LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The same even weighting as the confirm layout, in the same order: yes, optional more,
		// then cancel.
		buttonParams1.weight = 1f;
		// button - yes
		ImageButton button = new ImageButton(context);
		button.setImageResource(ResUtils.getResId(context, "racergame_btns_yes"));
		button.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(button, buttonParams1);
		// button - more
		if (FeatureFlags.isMoreEnabled()) {
			ImageButton moreBtn = new ImageButton(context);
			moreBtn.setImageResource(ResUtils.getResId(context, "racergame_btns_more"));
			moreBtn.setBackgroundColor(Color.TRANSPARENT);
			buttonParent.addView(moreBtn, buttonParams1);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}

		// button - cancel
		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResUtils.getResId(context, "racergame_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(cancelButton, buttonParams1);
		// Another invisible 50 unit square at the container's top right that routes to the cancel
		// listener.
		RelativeLayout.LayoutParams closeParams1 = new RelativeLayout.LayoutParams((int)(50 * AdSize.getScale()), (int) (50 * AdSize.getScale()));
		closeParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		Button close = new Button(context);
		close.setBackgroundColor(Color.TRANSPARENT);
		container.addView(close, closeParams1);

		addView(parent, parentParams);

		// Unlike the confirm layout, yes here only notifies the exit listener and does not finish
		// the activity itself.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});
	}

	/**
	 * build promo dialog(ver)
	 * 
	 * @param context
	 */
	public void buildPromoView(Context context) {
		// A full-screen backdrop holds a title image at the top centre, a framed poster in the
		// middle and a 48 unit button strip along the bottom.
		RelativeLayout parent = new RelativeLayout(context);
		parent.setBackgroundColor(0xd5303030);
		RelativeLayout.LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView titleView = new ImageView(context);
		titleView.setImageResource(ResUtils.getResId(context, "racergame_title_exit"));
		parent.addView(titleView, titleViewParams);

		RelativeLayout.LayoutParams buttonParentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(48 * AdSize.getScale()));
		buttonParentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(buttonParent, buttonParentParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1f;
		// Each button has 15 units of margin at the sides and 5 at the top and bottom, so 5 + 5 of
		// the 48 unit strip is margin.
		buttonParams.setMargins((int)(15 * AdSize.getScale()), (int)(5 * AdSize.getScale()), (int)(15 * AdSize.getScale()), (int)(5 * AdSize.getScale()));
		ImageButton button = new ImageButton(context);
		button.setImageResource(ResUtils.getResId(context, "racergame_btns_yes"));
		button.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(button, buttonParams);
		if (FeatureFlags.isMoreEnabled()) {
			ImageButton moreBtn = new ImageButton(context);
			moreBtn.setImageResource(ResUtils.getResId(context, "racergame_btns_more"));
			moreBtn.setBackgroundColor(Color.TRANSPARENT);
			buttonParent.addView(moreBtn, buttonParams);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreListener != null) {
						moreListener.onMoreClick();
					}
				}
			});
		}
		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResUtils.getResId(context, "racergame_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(cancelButton, buttonParams);

		RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Small screens get larger side margins, 90 and 81 units against 30 and 55, so the frame
		// is smaller there and sits further from the title and the strip.
		if (AdSize.isSmallScreen) {
			dialogParams.setMargins((int)(90 * AdSize.getScale()), (int)(81 * AdSize.getScale()), (int)(90 * AdSize.getScale()), (int)(81
					* AdSize.getScale()));
		} else {
			dialogParams.setMargins((int)(30 * AdSize.getScale()), (int)(55 * AdSize.getScale()), (int)(30 * AdSize.getScale()), (int)(55 * AdSize.getScale()));
		}
		RelativeLayout dialogParent = new RelativeLayout(context);
		// The frame drawable name ends in the number from RandomUtils.nextInt(6), so each build
		// may show a different frame.
		dialogParent.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_frame_" + RandomUtils.nextInt(6)));
		parent.addView(dialogParent, dialogParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView contentView = new ImageView(context);
		dialogParent.addView(contentView, contentParams);
		// The poster is decoded from the current ad's file path each time the view is built;
		// BitmapFactory.decodeFile returns null when the file cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(AdRepository.current().imagePath);
		contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));

		// A 70 unit badge in the frame's top right corner. One of three badge drawables is picked
		// at random on each build, and any other value leaves the badge without a background.
		RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams((int)(70 * AdSize.getScale()), (int)(70 * AdSize.getScale()));
		flagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView flagView = new ImageView(context);
		dialogParent.addView(flagView, flagParams);
		switch (RandomUtils.nextInt(3)) {
			case 0:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_new"));
				break;
			case 1:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_hot"));
				break;
			case 2:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_free"));
				break;
		}

		// Attaching the tree before setting the listeners is fine, since they only matter for
		// later clicks.
		addView(parent, parentParams);

		// button - yes
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});

		// button - no
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});

		// poster
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler reads AdRepository.current() again when clicked, so it opens
				// whatever ad is current then, and it also passes the ad id, which the item cards
				// do not.
				SplashAd splashAd = AdRepository.current();
				AdUtils.openAd(context, splashAd.link, splashAd.type,splashAd.id);
			}
		});
	}

	/**
	 * build promo dialog for landscape: poster on the left, texts and buttons on the right
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void buildFriendsView(Context context) {
		// Landscape variant: over a full-screen backdrop, a horizontal row holds the framed poster
		// on the left and a column of texts and buttons on the right.
		RelativeLayout parent = new RelativeLayout(context);
		parent.setBackgroundColor(0xd5303030);
		RelativeLayout.LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		RelativeLayout container = new RelativeLayout(context);
		parent.addView(container, parentParams);

		// The row wraps its content and is centred horizontally, so the two fixed-width panels
		// together decide its width.
		RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialogParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout dialogParent = new LinearLayout(context);
		dialogParent.setGravity(Gravity.CENTER);
		dialogParent.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(dialogParent, dialogParams);

		// The poster panel takes eight fifteenths of the screen width and the text panel seven
		// eighths of that; for a 1500 px wide screen that is 800 px plus 700 px, so the row fills
		// the screen.
		int width = (int) (8.0 / 15 * AdSize.getScreenWidth());
		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		RelativeLayout centerParent = new RelativeLayout(context);
		// The frame is picked at random, the same way as in the portrait promo layout.
		centerParent.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_frame_" + RandomUtils.nextInt(6)));
		dialogParent.addView(centerParent, centerParams);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(context);
		centerParent.addView(imageView, imageParams);
		// The same decode as in portrait: the bitmap comes from the current ad's image path each
		// time the view is built.
		Bitmap bitmap = BitmapFactory.decodeFile(AdRepository.current().imagePath);
		imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current ad when clicked, not the one shown at build time, and passes
				// its id as well.
				SplashAd splashAd = AdRepository.current();
				AdUtils.openAd(context, splashAd.link, splashAd.type,splashAd.id);
			}
		});
		
		// The badge here is 45 units square, smaller than the 70 used in portrait, and is chosen
		// the same random way.
		RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams((int)(45 * AdSize.getScale()), (int)(45 * AdSize.getScale()));
		flagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView flagView = new ImageView(context);
		centerParent.addView(flagView, flagParams);
		switch (RandomUtils.nextInt(3)) {
			case 0:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_new"));
				break;
			case 1:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_hot"));
				break;
			case 2:
				flagView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_free"));
				break;
		}

		// The column width is the poster width times 7, then integer-divided by 8; a width of 801
		// gives 5607 / 8 = 700.
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(width * 7 / 8, LayoutParams.MATCH_PARENT);
		LinearLayout rightParent = new LinearLayout(context);
		rightParent.setOrientation(LinearLayout.VERTICAL);
		dialogParent.addView(rightParent, rightParams);

		// Shared by both halves of the column; with equal weights in a vertical LinearLayout, the
		// upper and lower halves get the same height.
		LinearLayout.LayoutParams rightContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rightContainerParams.weight = 1;

		RelativeLayout upperHalf = new RelativeLayout(context);
		// Bottom gravity pushes the details block to the bottom of the upper half, so it sits just
		// above the centre of the column.
		upperHalf.setGravity(Gravity.BOTTOM);
		rightParent.addView(upperHalf, rightContainerParams);

		LinearLayout.LayoutParams adDetailsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout adDetails = new LinearLayout(context);
		adDetails.setGravity(Gravity.CENTER);
		adDetails.setOrientation(LinearLayout.VERTICAL);
		upperHalf.addView(adDetails, adDetailsParams);

		TextView titleView = new TextView(context);
		titleView.setText(AdRepository.current().title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		titleView.setGravity(Gravity.CENTER);
		adDetails.addView(titleView);

		// These params are also used for the stars image, so both the subtitle and the stars get a
		// 10 unit gap above them.
		LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitleParams.setMargins(0, (int) (10 * AdSize.getScale()), 0, 0);
		TextView subTitleView = new TextView(context);
		// One of three subtitle strings is picked at random on each build; any other value leaves
		// the subtitle empty.
		switch (RandomUtils.nextInt(3)) {
			case 0:
				subTitleView.setText("Come on,play with your friends!!");
				break;
			case 1:
				subTitleView.setText("Wow,can you break the record?");
				break;
			case 2:
				subTitleView.setText("Oh,Your friends break a new record!!");
				break;
		}
		subTitleView.setTextColor(Color.WHITE);
		subTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		subTitleView.setTextSize(14);
		subTitleView.setGravity(Gravity.CENTER);
		adDetails.addView(subTitleView, subTitleParams);

		ImageView starView = new ImageView(context);
		starView.setBackgroundResource(ResUtils.getResId(context, "racergame_dialog_stars"));
		adDetails.addView(starView, subTitleParams);

		// The get row sits 20 units below the stars. When enabled, the more button goes in this
		// row after get, not in the yes and cancel row.
		LinearLayout.LayoutParams buttonParentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParentParams.setMargins(0, (int) (20 * AdSize.getScale()), 0, 0);
		LinearLayout buttonParent = new LinearLayout(context);
		buttonParent.setGravity(Gravity.CENTER);
		buttonParent.setOrientation(LinearLayout.HORIZONTAL);
		adDetails.addView(buttonParent, buttonParentParams);

		ImageButton getButton = new ImageButton(context);
		getButton.setImageResource(ResUtils.getResId(context, "racergame_btns_get"));
		getButton.setBackgroundColor(Color.TRANSPARENT);
		buttonParent.addView(getButton);
		if (FeatureFlags.isMoreEnabled()) {
			ImageButton moreBtn = new ImageButton(context);
			moreBtn.setImageResource(ResUtils.getResId(context, "racergame_btns_more"));
			moreBtn.setBackgroundColor(Color.TRANSPARENT);
			buttonParent.addView(moreBtn);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moreListener != null)
					{
						moreListener.onMoreClick();
					}
				}
			});
		}
		getButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the poster tap, this opens the ad that is current when clicked.
				SplashAd splashAd = AdRepository.current();
				AdUtils.openAd(context, splashAd.link, splashAd.type,splashAd.id);
			}
		});

		// -------
		RelativeLayout lowerHalf = new RelativeLayout(context);
		// The lower half holds the exit prompt and the yes and cancel row.
		rightParent.addView(lowerHalf, rightContainerParams);

		RelativeLayout.LayoutParams buttonParentParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParentParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParentParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Yes and cancel are centred and anchored 20 units above the bottom of the lower half.
		buttonParentParams1.setMargins(0, 0, 0, (int) (20 * AdSize.getScale()));
		LinearLayout buttonParent1 = new LinearLayout(context);
		buttonParent1.setGravity(Gravity.CENTER);
		buttonParent1.setOrientation(LinearLayout.HORIZONTAL);
		lowerHalf.addView(buttonParent1, buttonParentParams1);

		ImageButton button = new ImageButton(context);
		button.setImageResource(ResUtils.getResId(context, "racergame_btns_yes"));
		button.setBackgroundColor(Color.TRANSPARENT);
		buttonParent1.addView(button);

		ImageButton cancelButton = new ImageButton(context);
		cancelButton.setImageResource(ResUtils.getResId(context, "racergame_btns_cancel"));
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		buttonParent1.addView(cancelButton);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitListener != null) {
					exitListener.onExitEvent();
				}
			}
		});

		// button - no
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancelEvent();
				}
			}
		});

		// --------------
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The prompt's 85 unit bottom margin places it above the yes and cancel row, which is 20
		// units from the bottom; both are centred horizontally.
		closeParams.setMargins(0, 0, 0, (int) (85 * AdSize.getScale()));
		TextView titleView1 = new TextView(context);
		titleView1.setText("Are you sure to exit?");
		titleView1.setGravity(Gravity.CENTER);
		titleView1.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		titleView1.setTextColor(Color.GRAY);
		titleView1.setTextSize(16);
		// setGravity replaces the CENTER value set a few steps earlier, so the text ends up
		// aligned to the top.
		titleView1.setGravity(Gravity.TOP);
		lowerHalf.addView(titleView1, closeParams);

		// This variant adds no invisible corner area, so only the cancel button reaches the cancel
		// listener.
		addView(parent, parentParams);
	}
}
