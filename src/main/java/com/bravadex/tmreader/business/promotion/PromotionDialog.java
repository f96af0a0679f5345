/*
 * Shows a promotion image in a dialog once the image has loaded. loadAndShow calls PopupManager's
 * suppress(2) and loads through ImageLoader. On success the bitmap is stored on the PromotionInfo
 * and show builds the dialog, which calls suppress(2) again when it appears and releases the slot
 * through onActivityChanged when dismissed. onCreate uses the screen shape to choose between a
 * close button and cancel-on-outside-tap, and a tap on the image opens the promotion link.
 */
package com.bravadex.tmreader.business.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.tmreader.common.popup.PopupManager;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.utils.DensityUtils;
import com.melnetro.android.utils.ScreenUtils;
import com.melnetro.android.main.R;

import java.util.HashMap;

public class PromotionDialog extends Dialog {
	private PromotionInfo promotionInfo;

	public interface ResultCallback{
		void onResult(boolean success);
	}
	/**
	 * Returns false only for a null context or info. Otherwise it returns true as soon as the load
	 * starts, and the outcome reaches the caller later through callback, whose exceptions are
	 * swallowed.
	 */
	public static boolean loadAndShow(final Context context, final PromotionInfo info, final ResultCallback callback) {
		if (context == null || info == null) {
			return false;
		}
		boolean show = false;
		PopupManager.getInstance().suppress(2);
		String imageUrl = info.imageUrl;
		ImageLoader.getInstance().load(imageUrl, new LoadCallback() {
			@Override
			public void onComplete(Object host, LoadResult result) {
				// The dialog is shown only for a loaded image. A failed load shows nothing and gives
				// the popup slot back, as closing the dialog would.
				if (result != null && result.success) {
					info.bitmap = result.bitmap;
					PromotionDialog.show(context, info);
				} else if (context instanceof Activity) {
					PopupManager.getInstance().onActivityChanged((Activity) context, 2);
				}
				try {
					if (callback != null) {
						callback.onResult(result != null && result.success);
					}
				} catch (Exception e) {
				}
			}
		});
		show = true;
		return show;
	}
	/**
	 * Builds the dialog only for an Activity that is not finishing, since the dismiss listener
	 * casts the context to Activity.
	 */
	private static void show(final Context context, final PromotionInfo info) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			PromotionDialog dialog = new PromotionDialog(context);
			// onCreate runs inside dialog.show() and sets this flag again from the screen shape,
			// so that later value is the one in effect.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					PopupManager.getInstance().suppress(2);
				}
			});
			// Must come before show(), because onCreate reads the bitmap from this info.
			dialog.setPromotionInfo(info);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PopupManager.getInstance().onActivityChanged((Activity)context, 2);
				}
			});


			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public PromotionDialog(Context context) {
		super(context, R.style.PromotionDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_style_dialog);
		final ImageView imgView = (ImageView) findViewById(R.id.promotion_image);
		final View closeView = findViewById(R.id.dialog_bottom_close);
		closeView.setOnClickListener(new SafeClickListener() {

			@Override
			public void onValidClick(View v) {
				PromotionDialog.this.dismiss();
			}
		});

		// The width-to-height ratio chooses the close mode. At or below 2/3 (e.g. 1080x1920 gives
		// 0.5625) the close button shows and outside taps don't cancel. A wider screen such as
		// 1200x1600 (0.75) hides the button and lets an outside tap cancel.
		Rect rect = ScreenUtils.getScreenRect(getContext());
		float s = rect.width() / (float) rect.height();
		boolean isNarrow = s <= 2f/3f;
		setCanceledOnTouchOutside(!isNarrow);
		closeView.setVisibility(isNarrow ? View.VISIBLE : View.GONE);
		imgView.setVisibility(View.VISIBLE);
		imgView.setImageBitmap(promotionInfo.bitmap);
		imgView.setOnClickListener(new SafeClickListener() {

			@Override
			public void onValidClick(View v) {
				// A second click gate on top of SafeClickListener; a rejected click records
				// nothing and opens nothing.
				if (!ClickUtils.isValidClick()) {
					return;
				}

				HashMap<String, String> params = new HashMap<>(1);
				StatisticsHelper.recordEventWithParams("page_bookshelf_card_mode",
						"page_bookshelf_card_mode_recom_popup_clk", params);
				openPromotionLink();
			}
		});
		// Runs once: the listener removes itself and returns false to skip this frame, so the
		// card's slide starts from its offset position.
		imgView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imgView.getViewTreeObserver().removeOnPreDrawListener(this);
				animateCardIn(findViewById(R.id.dialog_card_view));
				return false;
			}
		});
	}

	/**
	 * The card starts 50dp below its place and moves up to it while fading to full alpha over 500
	 * ms; the overshoot interpolator carries it briefly past the end.
	 */
	private void animateCardIn(final View cardView) {
		cardView.setTranslationY(DensityUtils.dipToPx(getContext(), 50f));
		ViewPropertyAnimator anim = cardView.animate();
		anim.alpha(1)
				.setDuration(500)
				.setInterpolator(new OvershootInterpolator())
				.translationY(0);
		anim.start();
	}

	private void setPromotionInfo(PromotionInfo testSlot) {
		this.promotionInfo = testSlot;
	}

	private void openPromotionLink() {
		String jumpUrl = promotionInfo.linkUrl;
		// Empty links and the text "null" in any case open nothing, and a failure to start the
		// activity is caught and printed. The dialog is dismissed in every case.
		if (promotionInfo != null && jumpUrl != null && jumpUrl.length() > 0 && !"null".equalsIgnoreCase(jumpUrl)) {
			try {
				Uri uri = Uri.parse(jumpUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (getContext() != null) {
					getContext().startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}
}
