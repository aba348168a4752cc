/*
 * Builds bottom-anchored, full-size popup windows for an activity. One kind is a confirm/cancel
 * prompt with an optional tip; the other is an option list with two to four buttons, one of which
 * closes without reporting. Every show method shares one PopupWindow field and builds and wires a
 * window only while that field is null. Each then shows the window at the bottom of the given
 * view's window and makes it focusable. Button taps report an index through SelectListener and
 * then dismiss. dismiss and the window's own dismiss listener both reset the field, so the next
 * show call builds afresh.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import app.util2.ToastUtil;

import com.garnevex.chop.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 底部弹出的提示框/选项框
 */
public class SelectionPopup {

    /**
     * The single window reused across calls. While it is non-null, any show method displays it as
     * already built, even if a different show method set it up.
     */
    private PopupWindow popupWindow;

    private Activity activity;

    /**
     * Receives the index of the tapped button. In the option lists, the cancel button and backdrop
     * taps close the window without calling it.
     */
    public interface SelectListener {

        /**
         * 点击了第index个按钮
         *
         * @param index
         */
        public void onSelect(int index);

    }

    /**
     * These are the indexes reported by the confirm and cancel buttons of showMessageWithTip and
     * showOkCancel.
     */
    public static final int OK_INDEX = 0;//确认
    public static final int CANCEL_INDEX = 1;//取消

    public SelectionPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * 无提示文字的提示信息
     */
    public void showMessage(View view, String textOk, final SelectListener onCilcker) {
        // Passing an empty tip makes showMessageWithTip hide the tip view.
        showMessageWithTip(view, textOk, "", onCilcker);
    }

    /**
     * 提示信息
     *
     * @param view
     * @param textOk
     * @param onCilcker
     */
    @SuppressWarnings("deprecation")
    public void showMessageWithTip(View view, String textOk, String tip, final SelectListener onCilcker) {
        // Setup runs only on a fresh window, so the texts, tip and listener of a later call are
        // ignored while an earlier window is still held.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.layout_popupwidow, null);

            popupWindow = new PopupWindow(popView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            // With ADJUST_RESIZE the window is resized rather than covered when a soft keyboard
            // opens.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clears the field however the window closes, including outside touches, so a
                    // closed window is never shown again.
                    popupWindow = null;
                }
            });
            TextView tipTextView = (TextView) popView.findViewById(R.id.tv_tip);
            if (!TextUtils.isEmpty(tip)) {
                tipTextView.setText(tip);
                tipTextView.setVisibility(View.VISIBLE);
            } else {
                tipTextView.setVisibility(View.GONE);
            }
            TextView tvOk = (TextView) popView.findViewById(R.id.tv_ok);
            tvOk.setText(textOk);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The callback and the dismissal both sit inside the null check. With a null
                    // listener, confirm and cancel do nothing and only the backdrop tap closes the
                    // window.
                    if (onCilcker != null) {
                        onCilcker.onSelect(OK_INDEX);
                        dismiss();
                    }
                }
            });

            TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancle);
            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(CANCEL_INDEX);
                        dismiss();
                    }
                }
            });
            // A tap on the backdrop view closes the window without calling the listener.
            View viewLayout = popView.findViewById(R.id.rl_pop_bg);
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        ToastUtil.hideKeyboard(activity);
        // BOTTOM gravity with zero offsets places the window at the bottom of the window that
        // holds view; view is used only to find that window.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * 确认 取消弹框
     *
     * @param view
     * @param onCilcker
     */
    @SuppressWarnings("deprecation")
    public void showOkCancel(View view, final SelectListener onCilcker) {
        // This is the same setup as showMessageWithTip but sets no tip or confirm text, so those
        // views keep what the layout file gives them.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.layout_popupwidow, null);

            popupWindow = new PopupWindow(popView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });

            TextView tvOk = (TextView) popView.findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(OK_INDEX);
                        dismiss();
                    }
                }
            });

            TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancle);
            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(CANCEL_INDEX);
                        dismiss();
                    }
                }
            });

            View viewLayout = popView.findViewById(R.id.rl_pop_bg);
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        ToastUtil.hideKeyboard(activity);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * Focus is cleared before closing. dismiss also fires the dismiss listener, which nulls the
     * field too, so the field ends up null either way.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Returns false when no window is held, which is always the case right after any dismiss.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }


    /**
     * 无标题的选项弹框
     */
    public void showSelection(View view, String[] selections, final SelectListener onCilcker) {
        // An empty title makes showSelectionWithTitle hide the title view.
        showSelectionWithTitle(view, "", selections, onCilcker);
    }

    /**
     * 根据选项个数选择
     */
    public void showSelectionByCount(View view, String[] selections, final SelectListener onCilcker) {
        // Accepts one to four entries; null, empty or five-plus arrays return without showing
        // anything. Each count picks a layout one button larger, and the extra button only closes
        // the window. For example, three entries go to showFourChoices, which labels btn_1 to
        // btn_3 and uses btn_4 as cancel; one entry goes to showTwoChoices.
        if (selections == null || selections.length <= 0 || selections.length >= 5) {
            return;
        }
        if (selections.length == 1) {
            showTwoChoices(view, selections, onCilcker);
        } else if (selections.length == 2) {
            showThreeChoices(view, selections, onCilcker);
        } else if (selections.length == 3) {
            showFourChoices(view, selections, onCilcker);
        } else if (selections.length == 4) {
            showSelection(view, selections, onCilcker);
        }
    }


    /**
     * 带标题的选项弹框
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void showSelectionWithTitle(View view, String title, String[] selections, final SelectListener onCilcker) {
        // This layout has four option buttons, btn_1 to btn_4, plus btn_5, which only dismisses.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.pop_five_selection, null);
            // The window matches its parent in both directions. The rl_pop_bg view wired below
            // dismisses on tap.
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });

            //标题
            if (TextUtils.isEmpty(title)) {
                // The title is chosen only when the window is built, so a reused window keeps its
                // first title.
                popView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            } else {
                TextView tvTitle = (TextView) popView.findViewById(R.id.tv_title);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }

            Button[] buttons;
			// Returning here discards the unshown window, so a later call builds its own layout.
			if(selections==null) { popupWindow = null; return; }
            final int buttonNum = selections.length;
            if(buttonNum==0) { popupWindow = null; return; }
            //建立按钮list，布局中固定有4个选项按钮
            buttons = new Button[4];

            buttons[0] = (Button) popView.findViewById(R.id.btn_1);
            buttons[1] = (Button) popView.findViewById(R.id.btn_2);
            buttons[2] = (Button) popView.findViewById(R.id.btn_3);
            buttons[3] = (Button) popView.findViewById(R.id.btn_4);

            View lay_bg = popView.findViewById(R.id.rl_pop_bg);

            //把按钮初始化
            for (int i = 0; i < Math.min(buttonNum, buttons.length); i++) {
                // Only the first min(length, 4) buttons get text and a listener, and each reports
                // its array position. For example, six entries label btn_1 to btn_4, while two
                // entries leave btn_3 and btn_4 with their layout text and no listener.
                buttons[i].setText(selections[i]);
                final int index = i;
                buttons[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (onCilcker != null) {
                            onCilcker.onSelect(index);
                            dismiss();
                        }
                    }
                });
            }

            // Cancel closes the window without calling the listener, unlike the option buttons.
            View btnCancel = popView.findViewById(R.id.btn_5);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            lay_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        ToastUtil.hideKeyboard(activity);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * 四个选项
     */
    @SuppressWarnings("deprecation")
    public void showFourChoices(View view, String[] selections, final SelectListener onCilcker) {
        // This layout has three option buttons, btn_1 to btn_3, and btn_4 as cancel. A null or
        // empty array discards the new window and returns without showing it.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.pop_four_selection, null);
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
            //建立按钮list，布局中固定有3个选项按钮
            if(selections==null) { popupWindow = null; return; }
            final int buttonNum = selections.length;
            Button[] buttons;
            if(buttonNum==0) { popupWindow = null; return; }
            buttons = new Button[3];
            buttons[0] = (Button) popView.findViewById(R.id.btn_1);
            buttons[1] = (Button) popView.findViewById(R.id.btn_2);
            buttons[2] = (Button) popView.findViewById(R.id.btn_3);

            View lay_bg = popView.findViewById(R.id.rl_pop_bg);

            //把按钮初始化
            for (int i = 0; i < buttonNum; i++) {
                // Each labelled button reports its array position (0, 1 or 2) before dismissing.
                buttons[i].setText(selections[i]);
                final int index = i;
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCilcker != null) {
                            onCilcker.onSelect(index);
                            dismiss();
                        }
                    }
                });
            }

            // btn_4 closes the window without calling the listener.
            View btnCancel = popView.findViewById(R.id.btn_4);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            lay_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        ToastUtil.hideKeyboard(activity);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * 三个选项
     */
    @SuppressWarnings("deprecation")
    public void showThreeChoices(View view, final String[] selections, final SelectListener onCilcker) {
        // In this three-button layout the first two buttons report 0 and 1, and the third only
        // closes the window. Labels come from entries 0 and 1, plus entry 2 when present; a null
        // array leaves the layout's texts.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.pop_three_selection, null);
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
            //选项
            Button btn1 = (Button) popView.findViewById(R.id.btn_1);
            Button btn2 = (Button) popView.findViewById(R.id.btn_2);
            Button btn3 = (Button) popView.findViewById(R.id.btn_3);

            View viewLayout = popView.findViewById(R.id.rl_pop_bg);
            //把按钮初始化
            if (selections != null) {
                btn1.setText(selections[0]);
                btn2.setText(selections[1]);
                if (selections.length > 2) {
                    btn3.setText(selections[2]);
                }

            }

            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(0);
                        dismiss();
                    }
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(1);
                        dismiss();
                    }
                }
            });
            // The third button never calls onSelect. With a listener set it just closes the
            // window; with none it does nothing.
            btn3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCilcker != null) {
                        dismiss();
                    }
                }
            });
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        ToastUtil.hideKeyboard(activity);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * 两个选项
     *
     * @param view
     * @param selections
     * @param onCilcker
     */

    @SuppressWarnings("deprecation")
    public void showTwoChoices(View view, final String[] selections, final SelectListener onCilcker) {
        // This two-button layout uses the views btn_1 and btn_3; btn_2 is not looked up.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.pop_two_selection, null);
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
            //选项
            Button btn1 = (Button) popView.findViewById(R.id.btn_1);
            Button btn2 = (Button) popView.findViewById(R.id.btn_3);

            View viewLayout = popView.findViewById(R.id.rl_pop_bg);
            //把按钮初始化
            if (selections != null) {
                btn1.setText(selections[0]);
                if (selections.length > 1) {
                    btn2.setText(selections[1]);
                }

            }

            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCilcker != null) {
                        onCilcker.onSelect(0);
                        dismiss();
                    }
                }
            });
            // The second button reports index 2, not 1, and only when a second entry exists; with
            // a single entry it just closes. For example, with two entries, tapping the second
            // calls onSelect(2). showSelectionByCount passes one entry, so this button serves as
            // its cancel.
            btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCilcker != null) {
                        if (selections != null && selections.length > 1) {
                            onCilcker.onSelect(2);
                        }
                        dismiss();
                    }
                }
            });
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        ToastUtil.hideKeyboard(activity);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
    }

    /**
     * 低版本上包装滑动监听，锚点View已释放时不再回调原监听
     *
     * @param popupWindow
     */
    private void applyScrollFix(PopupWindow popupWindow) {
        // The wrapper is installed only below Ice Cream Sandwich (API 14). On newer versions the
        // window is left as built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Reads the private anchor and scroll-listener fields of PopupWindow by
                // reflection. If either lookup fails, the exception is printed and the window
                // keeps its own listener.
                final Field mAnchor = PopupWindow.class.getDeclaredField("mAnchor");
                mAnchor.setAccessible(true);
                final Field mOnScrollChangedListener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                mOnScrollChangedListener.setAccessible(true);

                // The existing listener is captured before the field is replaced, so the wrapper
                // can still delegate to it.
                final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) mOnScrollChangedListener.get(popupWindow);
                mOnScrollChangedListener.set(popupWindow, new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> mAnchorWeakReference = (WeakReference<View>) mAnchor.get(popupWindow);
                            // Scroll events are forwarded only while the weakly held anchor view
                            // still exists; once it has been cleared, the original listener is
                            // skipped.
                            if (mAnchorWeakReference != null && mAnchorWeakReference.get() != null) {
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 提前加载布局
     */
    public void preparePopup() {
        // Builds the three-selection window with the shared settings but no texts or listeners.
        // Every show method skips its setup while the field is non-null, so the next show call
        // displays this window as is, whatever layout that call would have used.
        if (popupWindow == null) {
            View popView = View.inflate(activity, R.layout.pop_three_selection, null);
            popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            applyScrollFix(popupWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });
        }
    }
}
