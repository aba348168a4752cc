/*
 * Shows one reusable loading dialog whose layout holds a message text view. show creates the
 * dialog on first use and changes the text when the message changes. dismiss drops the dialog, so
 * the next call builds a fresh one. Errors while showing or dismissing are printed and swallowed.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;

public class LoadingDialog{


	private Context context;
	private Dialog dialog;
	private TextView messageView;
	private String message;

	
	
	public LoadingDialog(Context context){
		this.context = context;
	}
	
	
	public void show(String message) {
		try {
			if (dialog == null) {
				dialog = createDialog(message);
			}
			// The text is rewritten only when the old and new messages are both non-null and
			// differ. On a first call the text comes from createDialog instead.
			if(this.message != null&& message!=null){
				if(!this.message.equals(message)){
					messageView.setText(message);
				}
			}
			this.message = message;
			
			dialog.show();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	public void showNotCancelable(String message){
		try {
			if(dialog==null){
				dialog=createDialog(message);
			}
			// This lasts only for the current instance, because dismiss nulls it and the next
			// dialog is built with the default, cancelable behaviour.
			setCancelable(false);
			dialog.show();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public boolean isShowing(){
		return dialog!=null&&dialog.isShowing();
	}
	public void setCancelable(boolean flag){
		if(dialog!=null){
			dialog.setCancelable(flag);
		}
	}

	public void dismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Nulling here makes isShowing return false and makes the next show call build the
				// dialog again through createDialog.
				dialog = null;
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到自定义的进度条dialog
	 * @param message
	 * 要显示的消息
	 * @return Dialog 对象
	 */
	public Dialog createDialog(String message) {
		// 获取自定义布局文件.xml的根控件
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

		// This assigns the messageView field as well as the dialog field, so a direct call
		// replaces both of the objects that show works with.
		messageView = (TextView) v.findViewById(R.id.tipTextView);
		messageView.setText(message);

		// 创建自定义样式的Dialog
		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return dialog;

	}

}
