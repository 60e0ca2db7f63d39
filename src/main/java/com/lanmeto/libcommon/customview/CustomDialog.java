/*
 * Builds a themed dialog from one inflated layout: the Builder collects a title, a message or
 * content view, an extra view, up to three button labels with listeners, colors and cancel flags,
 * and create() applies them, hiding each part left unset. Title type 1 hides the title and its
 * line. A color of -1 keeps the layout's color for buttons and uses a gray resource for the title.
 * Listeners get the created dialog and a DialogInterface button constant; nothing here dismisses
 * the dialog on click.
 */
package com.lanmeto.libcommon.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.libcommon.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	@SuppressLint("WrongViewCast")
	public static class Builder {

		/**
		 * Only 1 hides the title and its line; every other value shows them.
		 */
		private int titleType = 0;// 0为有，1为没有
		private int titleColor = Color.BLACK;
		/**
		 * White unless changed; -1 keeps the button color from the layout.
		 */
		private int sureColor = Color.WHITE;
		private int cancelColor = Color.WHITE;
		private Context context;
		/**
		 * Added to the add-view line whenever it is non-null, regardless of the message or
		 * contentView.
		 */
		private View view = null;
		private String title;
		private String message;
		private boolean cancelable = true;
		private boolean CanceledOnTouchOutside = true;

		/**
		 * Shown only when message is null; any message, even an empty one, wins over it.
		 */
		private View contentView;

		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * When set, the divider between the other two buttons is hidden, but those buttons still
		 * show or hide by their own labels.
		 */
		private String singlePositiveButtonText;

		/**
		 * Optional; a labelled button without a listener is shown but does nothing when clicked.
		 */
		private OnClickListener sureButtonClickListener;
		private OnClickListener cancelButtonClickListener;
		private OnClickListener singlePositiveButtonClickListener;

		/**
		 * titleType stays 0, so the title shows, and a null title leaves it empty.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, int titleType, int titleColor, int sureColor, int cancelColor, View view) {
			this.context = context;
			this.titleType = titleType;
			this.titleColor = titleColor;
			this.sureColor = sureColor;
			this.cancelColor = cancelColor;
			this.view = view;
		}

		/**
		 * Colors stay at their defaults: a black title and white buttons.
		 */
		public Builder(Context context, int titleType, View view) {
			this.titleType = titleType;
			this.context = context;
			this.view = view;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public int getTitleType() {
			return titleType;
		}

		/**
		 * Unlike the setters that return Builder, these property setters return void and cannot be
		 * chained.
		 */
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

		public String getTitle() {
			return title;
		}

		public boolean isCanceledOnTouchOutside() {
			return CanceledOnTouchOutside;
		}

		public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			CanceledOnTouchOutside = canceledOnTouchOutside;
		}

		public Builder setMessage(int message) {
			// The text is read with getText and cast to String, so the resource must be plain text
			// without styling.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public boolean isCancelable() {
			return cancelable;
		}

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}

		public Builder setSureButton(int positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.sureButtonClickListener = listener;
			return this;
		}

		public Builder setSureButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.sureButtonClickListener = listener;
			return this;
		}

		public Builder setSinglePositiveButton(int singlePositiveButtonText, OnClickListener listener) {
			this.singlePositiveButtonText = (String) context.getText(singlePositiveButtonText);
			this.singlePositiveButtonClickListener = listener;
			return this;
		}

		public Builder setSinglePositiveButton(String singlePositiveButtonText, OnClickListener listener) {
			this.singlePositiveButtonText = singlePositiveButtonText;
			this.singlePositiveButtonClickListener = listener;
			return this;
		}

		public Builder setCancelButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.cancelButtonClickListener = listener;
			return this;
		}

		public Builder setCancelButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.cancelButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout greenXian = (LinearLayout) layout.findViewById(R.id.dialogGreenXianline);
			LinearLayout addviewline = (LinearLayout) layout.findViewById(R.id.dialogAddviewline);
			TextView titleText = (TextView) layout.findViewById(R.id.title);
			// 没有标题，下面的横线也不显示
			if (titleType == 1) {
				titleText.setVisibility(View.GONE);
				greenXian.setVisibility(View.GONE);
			} else {// 有标题，下面的横线显示
				titleText.setVisibility(View.VISIBLE);
				greenXian.setVisibility(View.VISIBLE);
				titleText.setText(title);
				// The gray resource applies only when titleColor is -1; the default is black.
				int tcolor = context.getResources().getColor(R.color.dialog_main_gray);
				if (titleColor != -1) {
					titleText.setTextColor(titleColor);
				} else {
					titleText.setTextColor(tcolor);
				}

			}
			// set the dialog addview
			if (view != null) {
				addviewline.setVisibility(View.VISIBLE);
				// Android allows a view only one parent, so one view can go into only one created
				// dialog.
				addviewline.addView(view);
			}

			// set the confirm button
			if (positiveButtonText != null) {
				Button sureBtn = (Button) layout.findViewById(R.id.positiveButton);
				sureBtn.setText(positiveButtonText);
				if (sureColor != -1) {
					sureBtn.setTextColor(sureColor);
				}
				if (sureButtonClickListener != null) {
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog stays open unless the listener dismisses it.
							sureButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// 如果不设置确定按钮，即将该按钮隐藏
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				Button canBtn = (Button) layout.findViewById(R.id.negativeButton);
				canBtn.setText(negativeButtonText);
				if (cancelColor != -1) {
					canBtn.setTextColor(cancelColor);
				}
				if (cancelButtonClickListener != null) {
					canBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The negative listener reports BUTTON_NEGATIVE, so one listener can
							// tell it apart from the sure button.
							cancelButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// 如果不设置取消按钮，即将该按钮隐藏
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the singlePositiveButton
			if (singlePositiveButtonText != null) {
				// 设置为单个按钮后，原来的两个按钮都不显示了，直接将两个按钮中间的分割线也不显示
				layout.findViewById(R.id.line).setVisibility(View.GONE);
				Button singleBtn = (Button) layout.findViewById(R.id.singleButton);
				singleBtn.setText(singlePositiveButtonText);
				// The single button reuses sureColor because it has no color of its own.
				if (sureColor != -1) {
					singleBtn.setTextColor(sureColor);
				}
				if (singlePositiveButtonClickListener != null) {
					singleBtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// This also reports BUTTON_POSITIVE, so a listener shared with
									// the sure button cannot tell the two apart by which.
									singlePositiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// 如果不设置单个按钮，即将该按钮隐藏
				layout.findViewById(R.id.singleButton).setVisibility(View.GONE);
			}

			// set the content message
			if (message != null) {
				TextView msgText = (TextView) layout.findViewById(R.id.message);
				// An empty message hides the text and also keeps contentView from showing, because
				// the else-if branch is then skipped.
				if ("".equals(message)) {
					msgText.setVisibility(View.GONE);
				} else {
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(message);
					// Fixed gray, unaffected by the Builder's color settings.
					msgText.setTextColor(Color.GRAY);
				}
			} else if (contentView != null) {
				// The message is a text view: the content view takes its place in the add-view line.
				layout.findViewById(R.id.message).setVisibility(View.GONE);
				addviewline.setVisibility(View.VISIBLE);
				addviewline.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// This runs after every part has been configured, and the cancel flags are applied to
			// the finished dialog.
			dialog.setContentView(layout);

			// 设置dialog可取消标志，默认为可取消
			dialog.setCancelable(cancelable);
			// 设置dialog外可取消标志，默认为可取消
			dialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
			return dialog;
		}
	}
}
