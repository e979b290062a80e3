/*
 * Shows a message strip in a container of an Activity, with an optional spinner and a close
 * button. The first showMessage inflates layout_toast, adds it to the container, slides it in and
 * sets shown. Later calls reuse that view: they slide it out, update the text and the spinner,
 * then slide it back in. slideToast does nothing until the first showMessage, because toastLayout
 * is null before then.
 */
package com.renmebex.sonic_classical.database;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmebex.sonic_classical.R;

public class SlidingToast {
	Context context;
	ViewGroup container;
	RelativeLayout toastLayout;
	ProgressBar toastProgress;
	TextView messageView;
	boolean shown;
	ImageView closeButton;

	public SlidingToast(Context context, int id) {
		this.context = context;
		// The context must be an Activity, or this cast throws.
		container = (ViewGroup) ((Activity) context).findViewById(id);
		shown = false;
	}

	public void showMessage(String message, boolean show) {
		if (!shown) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup view = (ViewGroup) inflater.inflate(
					R.layout.layout_toast, container, false);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			params.rightMargin = 10; 
			params.leftMargin = 10; 
			view.setLayoutParams(params);
			toastLayout = (RelativeLayout) view.findViewById(R.id.toast_layout);
			toastProgress = (ProgressBar) view
					.findViewById(R.id.toast_progressBar);
			messageView = (TextView) view.findViewById(R.id.msg_toast);
			closeButton = (ImageView) view.findViewById(R.id.close_button);
			toastProgress.bringToFront();
			messageView.setText(message);
			// show decides whether the spinner is visible (VISIBLE) or removed from layout (GONE).
			if (show)
				toastProgress.setVisibility(View.VISIBLE);
			else
				toastProgress.setVisibility(View.GONE);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing only hides the strip; shown stays true, so the next showMessage
					// reuses this view.
					slideToast(false);
				}
			});
			container.addView(view);
			slideToast(true);
			shown = true;
		} else {
			// The strip is hidden and shown again, so the slide-in animation replays even if the
			// strip was already visible.
			slideToast(false);
			messageView.setText(message);
			if (show)
				toastProgress.setVisibility(View.VISIBLE);
			else
				toastProgress.setVisibility(View.GONE);
			slideToast(true);
		}

	}

	public void slideToast(boolean state) {
		if (toastLayout != null) {
			Animation aniSlideINLeftOut = AnimationUtils.loadAnimation(context,
					R.anim.slide_from_extrim_right);
			Animation aniSlideOUTLeftOut = AnimationUtils.loadAnimation(
					context, R.anim.slide_to_extrim_right);
			// In both branches the visibility is set before the animation starts.
			if (state) {
				toastLayout.setVisibility(View.VISIBLE);
				 toastLayout.startAnimation(aniSlideINLeftOut);
			} else {
				toastLayout.setVisibility(View.GONE);
				 toastLayout.startAnimation(aniSlideOUTLeftOut);
			}
		}
	}
}
