/*
 * Builds a dialog from one fixed inflated layout. Callers set a title, a message or content view,
 * up to three buttons with click listeners, text colors and cancel flags on the nested Builder,
 * then call create. create inflates the layout and shows or hides each part depending on which
 * fields were set. It also routes each button's click to the matching DialogInterface listener,
 * together with the dialog and a button constant, and applies the cancel flags last. The outer
 * class only passes its constructors on to Dialog.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String singlePositiveButtonText;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * view is added to the add-view line whenever it is non-null; contentView is added there
		 * only when no message is set, after any view already placed.
		 */
		private View contentView,view;
		private DialogInterface.OnClickListener singlePositiveButtonClickListener;
		private DialogInterface.OnClickListener sureButtonClickListener;
		private DialogInterface.OnClickListener cancelButtonClickListener;
		private boolean cancelable = true;
		private boolean CanceledOnTouchOutside = true;
		/**
		 * Only the value 1 is checked; it hides the title and its line, and any other value shows
		 * both.
		 */
		private int titleType = 0;
		/**
		 * The value -1 selects the dialog_main_gray resource color for the title instead of this
		 * value.
		 */
		private int titleColor = Color.BLACK;
		/**
		 * Color.WHITE is the int -1, so with the default sure and cancel colors the layout's own
		 * button text colors stay unchanged; passing white explicitly has the same effect.
		 */
		private int sureColor = Color.WHITE;
		private int cancelColor = Color.WHITE;

		public Builder(Context context) {
			this.context=context;
		}

		/**
		 * The colors keep their defaults, and the title stays shown unless titleType is 1.
		 */
		public Builder(Context context,int titleType,View view) {
			this.titleType=titleType;
			this.context=context;
			this.view=view;
		}
		/**
		 * Builder
		 * @param context
		 * @param titleType
		 * @param titleColor
		 * @param sureColor
		 * @param cancelColor
		 * @param view add view
		 */
		public Builder(Context context,int titleType, int titleColor, int sureColor, int cancelColor,View view) {
			this.titleType=titleType;
			this.titleColor=titleColor;
			this.sureColor=sureColor;
			this.cancelColor=cancelColor;
			this.context=context;
			this.view=view;
		}


		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		public int getTitleType() {
			return titleType;
		}
		public void setTitleType(int titleType) {
			this.titleType = titleType;
		}
		public int getTitleColor() {
			return titleColor;
		}

		public void setTitleColor(int titleColor) {
			this.titleColor = titleColor;
		}


		public int getSureColor() {
			return sureColor;
		}

		public void setSureColor(int sureColor) {
			this.sureColor = sureColor;
		}

		public int getCancelColor() {
			return cancelColor;
		}

		public void setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public String getTitle() {
			return title;
		}
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		public boolean isCancelable() {
			return this.cancelable;
		}
		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		public boolean isCanceledOnTouchOutside() {
			return CanceledOnTouchOutside;
		}
		public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			CanceledOnTouchOutside = canceledOnTouchOutside;
		}
		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setSureButton(int positiveButtonText, OnClickListener listener) {
			// The string resource is resolved right away, so the context passed to the Builder
			// must be usable at this point.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.sureButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setSureButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.sureButtonClickListener = listener;
			return this;
		}


		/**
		 * Set the single positive button resource and it's listener
		 *
		 * @param singlePositiveButtonText
		 * @return
		 */
		public Builder setSinglePositiveButton(int singlePositiveButtonText, OnClickListener listener) {
			this.singlePositiveButtonText = (String) context
					.getText(singlePositiveButtonText);
			this.singlePositiveButtonClickListener = listener;
			return this;
		}


		/**
		 * Set the single positive button text and it's listener
		 *
		 * @param singlePositiveButtonText
		 * @return
		 */
		public Builder setSinglePositiveButton(String singlePositiveButtonText, OnClickListener listener) {
			this.singlePositiveButtonText = singlePositiveButtonText;
			this.singlePositiveButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setCancelButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.cancelButtonClickListener = listener;
			return this;
		}
		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setCancelButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.cancelButtonClickListener = listener;
			return this;
		}
		/**
		 * Each call inflates a new layout and a new dialog. Call it only once per Builder when a
		 * view or content view is set, because adding a view that already has a parent throws
		 * IllegalStateException.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context,R.style.Dialog);
			View layout = View.inflate(context, R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout greenXian=(LinearLayout) layout.findViewById(R.id.dialogGreenXianline);
			LinearLayout addviewline=(LinearLayout) layout.findViewById(R.id.dialogAddviewline);
			TextView titleText=(TextView) layout.findViewById(R.id.title);
			// For example, titleType 1 gives a dialog with no title row; titleType 0 shows the
			// title text, which may be null.
			if (titleType==1) {
				titleText.setVisibility(View.GONE);
				greenXian.setVisibility(View.GONE);
			}else {
				titleText.setVisibility(View.VISIBLE);
				greenXian.setVisibility(View.VISIBLE);
				titleText.setText(title);
				// The resource color is read every time but used only when titleColor is -1.
				int tcolor=context.getResources().getColor(R.color.dialog_main_gray);
				if (titleColor!=-1) {
					titleText.setTextColor(titleColor);
				}else {
					titleText.setTextColor(tcolor);
				}
			}
			if (view!=null) {
				addviewline.setVisibility(View.VISIBLE);
				addviewline.addView(view);
			}
			// A null text hides the button. A non-null text with no listener shows a button whose
			// clicks do nothing here.
			if (positiveButtonText != null) {
				Button sureBtn=(Button) layout.findViewById(R.id.positiveButton);
				sureBtn.setText(positiveButtonText);
				if (sureColor!=-1) {
					sureBtn.setTextColor(sureColor);
				}
				if (sureButtonClickListener != null) {
					// The click is passed on with the dialog and BUTTON_POSITIVE. Nothing here
					// dismisses the dialog, so the listener must do that itself.
					sureBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							sureButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// The cancel button follows the same rules as the sure button, reporting
			// BUTTON_NEGATIVE.
			if (negativeButtonText != null) {
				Button cancelBtn=(Button) layout.findViewById(R.id.negativeButton);
				cancelBtn.setText(negativeButtonText);
				if (cancelColor!=-1) {
					cancelBtn.setTextColor(cancelColor);
				}
				if (cancelButtonClickListener != null) {
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							cancelButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			// The single button is separate from the pair: setting it does not hide the sure or
			// cancel buttons, only the line view, and it reuses sureColor.
			if (singlePositiveButtonText != null) {
				layout.findViewById(R.id.line).setVisibility(
						View.GONE);
				Button singleBtn=(Button) layout.findViewById(R.id.singleButton);
				singleBtn.setText(singlePositiveButtonText);
				if (sureColor!=-1) {
					singleBtn.setTextColor(sureColor);
				}
				if (singlePositiveButtonClickListener != null) {
					singleBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							singlePositiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.singleButton).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				TextView msgText=(TextView) layout.findViewById(R.id.message);

				// An empty message hides the text view. A null message lets contentView take its
				// place instead: with message null and contentView set, the message view is hidden
				// and contentView goes into the add-view line.
				if (message.equals("")) {
					msgText.setVisibility(View.GONE);
				}else {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(message);
					msgText.setTextColor(Color.GRAY);
				}
			} else if (contentView != null) {
				// The content view takes the message's place, in the add-view line.
				layout.findViewById(R.id.message).setVisibility(View.GONE);
				addviewline.setVisibility(View.VISIBLE);
				addviewline.addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			// These flags are applied last, to the finished dialog.
			dialog.setCancelable(cancelable);
			// Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable. To keep a
			// dialog with cancelable false from being cancelled, the touch-outside flag must be
			// false too.
			dialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
			return dialog;
		}


	}
}
