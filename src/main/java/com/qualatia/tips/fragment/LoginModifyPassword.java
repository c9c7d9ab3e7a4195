/*
 * Drives a screen where a user resets a password with a phone number and an SMS code, then is
 * signed in with the new password. Tapping the code label runs getSnsCode, whose server reply sets
 * a seconds counter; a Timer then fires MyTask once a second on its own thread, and MyTask hands
 * each tick to MyHandler, which updates the label on the main thread. The countdown state
 * (mTimeLong, inGetting, mTimer) is shared by these three pieces and decides whether a new code
 * may be requested. The submit button checks the inputs, calls modifyPassWord and, on success,
 * loginWithPassword, while the other buttons hand off to the hosting LoginActivity.
 */
package com.qualatia.tips.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.WebViewActivity;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LoginModifyPassword extends Fragment {

    private static final String TAG = LoginRegister.class.getSimpleName();
    /**
     * Codes carried in Message.what from MyTask to MyHandler: UPDATE_TIME redraws the remaining
     * seconds, and RESTART_GET_SNS_CODE resets the label once the count reaches zero.
     */
    private static final int UPDATE_TIME = 0; // 更新时间
    private static final int RESTART_GET_SNS_CODE = 1; // 重新获取短信验证码

    private View mLogin;
    private View mLoginForQQ;
    private View mLoginForSina;
    private View mLoginForWeChat;
    private View mLoginQuick;
    private View mRegister;
    private View mAgreement;
    private EditText mPhoneInput;
    private EditText mPassWord;
    private EditText mPhoneCode;
    private ImageView mShow;
    private ImageView mAgreeCheck;

    /**
     * Starts true, so the agreement check on submit passes until the user taps the icon once; each
     * tap flips it.
     */
    private boolean mAgree = true;
    /**
     * The static MyHandler reaches the label through its weak reference, so it does not hold the
     * fragment.
     */
    private TextView mTime; // 验证码倒计时
    /**
     * Static, so the remaining seconds are shared by every instance of this fragment and outlive a
     * recreated one; onDestroy puts it back to 0. Any nonzero value makes getSnsCode return
     * without doing anything.
     */
    private static int mTimeLong = 0; // 倒计时时间，单位为秒
    /**
     * Set when a code request is sent and cleared on request failure or when the countdown ends,
     * so repeat taps cannot send a second request while one is pending.
     */
    private boolean inGetting = false; // 是否正在获取验证码，true:正在获取，false:可以获取验证码
    /**
     * Replaced on each successful code request, because a cancelled Timer can no longer schedule
     * tasks.
     */
    private Timer mTimer;
    private MyHandler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs on the main thread, so the handler is bound to the main
        // looper and its handleMessage may touch views.
        myHandler = new MyHandler(this);
        mTimer = new Timer();
    }

    @Override
    public void onDestroy() {
        // Stops any running countdown so MyTask does not keep posting ticks after the fragment is
        // gone; resetting the static counter lets the next instance request a code at once.
        mTimer.cancel();
        mTimeLong = 0;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView must run before the view is returned because it
        // finds every field and wires every listener.
        View v = View.inflate(getActivity(), R.layout.fragment_login_register, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mPhoneInput = (EditText) v.findViewById(R.id.login_username);
        mPhoneCode = (EditText) v.findViewById(R.id.login_code);
        mPassWord = (EditText) v.findViewById(R.id.login_password);

        mTime = (TextView) v.findViewById(R.id.login_get_code);
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSnsCode();
            }
        });

        mShow = (ImageView) v.findViewById(R.id.login_password_show);
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 切换显示方式 */
                if (mPassWord.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    mPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                /* 光标始终在最后 */
                CharSequence charSequence = mPassWord.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        mAgreeCheck = (ImageView) v.findViewById(R.id.login_agree_deal_select);
        mAgreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is swapped against the current flag: when agreed it shows the plain
                // drawable and clears the flag, otherwise it shows the selected drawable and sets
                // it.
                if (mAgree) {
                    mAgreeCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.agree));
                    mAgree = false;
                } else {
                    mAgreeCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.agree_selected));
                    mAgree = true;
                }
            }
        });

        mAgreement = v.findViewById(R.id.login_agree_deal_text);
        mAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives a title and a file name as extras.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "提谱旅行用户协议");
                intent.putExtra("file", "TipsTravelProtocol.html");
                startActivity(intent);
            }
        });

        mLogin = v.findViewById(R.id.login_button);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order phone, code, password, agreement, and the first failure
                // shows its toast and stops; for example an 11-digit phone with a 3-character code
                // stops at the code check. Lengths are measured after trim, so surrounding spaces
                // don't count.
                final String phoneNum = mPhoneInput.getText().toString().trim();
                if (phoneNum.length() < 11) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_phone_number_length_error), Toast.LENGTH_LONG).show();
                    L.d(TAG, "phone number is error!");
                    return;
                }
                final String code = mPhoneCode.getText().toString().trim();
                if (code.length() < 4) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_code_length_error), Toast.LENGTH_LONG).show();
                    L.d(TAG, "code number is error!");
                    return;
                }
                final String password = mPassWord.getText().toString().trim();
                if (password.length() < 4) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_password_length_error), Toast.LENGTH_LONG).show();
                    L.d(TAG, "code number is error!");
                    return;
                }
                if (!mAgree) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_agree_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // The loading bar is removed in both branches of the modify callback before the
                // isAdded check, so it is cleared even if the fragment has left the screen.
                LoadingBar.getInstance().show(getActivity(), getString(R.string.loading_msg0));
                final NetTravel travel = new NetTravel(getActivity());

                // The phone, code and password are final so the nested callbacks can reuse them;
                // errorCode 1 is taken as success and anything else as failure.
                travel.modifyPassWord(phoneNum, code, password, new NetTravel.RequestCallback() {
                    @Override
                    public void onResult(int errorCode, Object data, String... args) {
                        if (errorCode == 1) {
                            LoadingBar.getInstance().remove();
                            // Left the screen while the request ran: nothing is left to update.
                            if (!isAdded()) {
                                return;
                            }
                            /* 修改成功后，再登陆一次 */
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_LONG).show();

                            // After a successful reset, signs in with the same phone and the new
                            // password so the user need not type them again; no loading bar is
                            // shown during this second request.
                            travel.loginWithPassword(phoneNum, password, new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... args) {
                                    // Left the screen while the request ran: nothing is left to update.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (errorCode == 1) {
                                        Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_LONG).show();
                                        // Assumes the host is LoginActivity; any other host would
                                        // make this cast throw.
                                        LoginActivity activity = (LoginActivity) getActivity();
                                        activity.loginSuccess();
                                    } else {
                                        // On failure a non-null data is shown as the message;
                                        // otherwise the generic login error string is used.
                                        if (data != null) {
                                            Toast.makeText(getActivity(), data.toString(), Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });

                        } else {
                            LoadingBar.getInstance().remove();
                            // Left the screen while the request ran: nothing is left to update.
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Each of these buttons only forwards to a LoginActivity method, so this fragment must be
        // hosted by that activity.
        mLoginQuick = v.findViewById(R.id.login_type);
        mLoginQuick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.loginQuick();
            }
        });

        mLoginForQQ = v.findViewById(R.id.login_qq);
        mLoginForQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.loginForQQ();
            }
        });

        mLoginForSina = v.findViewById(R.id.login_sina);
        mLoginForSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.loginForSina();
            }
        });

        mLoginForWeChat = v.findViewById(R.id.login_wechat);
        mLoginForWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.loginForWeChat();
            }
        });

        mRegister = v.findViewById(R.id.login_register);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.register();
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getSnsCode() {
        // Refuses while a request is pending or a countdown is running, so a tap during the
        // countdown does nothing.
        if (inGetting || mTimeLong != 0) {
            return;
        }
        String phoneNumber = mPhoneInput.getText().toString().trim();
        if (phoneNumber.length() < 11) {
            Toast.makeText(getActivity(), getResources().getString(R.string.login_phone_number_length_error), Toast.LENGTH_LONG).show();
            L.d(TAG, "phone number is error!");
            return;
        }

        // Marked before the request goes out so repeat taps are ignored until the callback clears
        // it or the countdown ends.
        inGetting = true;
        mTime.setText(getString(R.string.login_get_coding));
        NetTravel travel = new NetTravel(getActivity());
        travel.getSnsCode(phoneNumber, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... args) {
                // Left the screen while the request ran: nothing is left to update.
                if (!isAdded()) {
                    return;
                }
                if (errorCode == 1) {
                    // On success data must be an Integer count of seconds; for 60 the label shows
                    // "60s" at once, and the first tick, run with no delay, lowers it to 59.
                    mTimeLong = (Integer) data;
                    mTime.setText(mTimeLong + "s");
                    // Cancels any earlier timer and makes a new one, since a cancelled Timer
                    // throws if asked to schedule again.
                    mTimer.cancel();
                    mTimer = new Timer();
                    MyTask task = new MyTask();
                    // Fires at once and then every 1000 ms: with 60 seconds the count reaches 0 on
                    // the 60th run, about 59 seconds after the start.
                    mTimer.schedule(task, 0L, 1000L);
                } else {
                    // On failure the label is restored and inGetting cleared so the user may try
                    // again at once; mTimeLong is left unchanged.
                    inGetting = false;
                    mTime.setText(getString(R.string.login_get_code));
                    Toast.makeText(getActivity(), getString(R.string.login_get_sns_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 倒计时
     */
    class MyTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so it only changes counters and posts a Message; the
         * view update happens in MyHandler on the main thread.
         */
        @Override
        public void run() {
            mTimeLong--;
            Message msg = new Message();
            // At zero the timer stops and inGetting is cleared, which, with mTimeLong at 0, lets
            // getSnsCode run again on the next tap.
            if (mTimeLong == 0) {
                mTimeLong = 0;
                mTimer.cancel();
                inGetting = false;
                msg.what = RESTART_GET_SNS_CODE;
            } else {
                msg.what = UPDATE_TIME;
            }
            myHandler.sendMessage(msg);
        }
    }

    private static class MyHandler extends Handler {

        WeakReference<LoginModifyPassword> mActivity;
        public MyHandler(LoginModifyPassword activity) {
            mActivity = new WeakReference<LoginModifyPassword>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginModifyPassword activity = mActivity.get();
            // If the fragment has been collected the weak reference yields null and the message is
            // dropped.
            if (activity != null) {
                switch (msg.what) {
                    case UPDATE_TIME:
                        // Reads the static counter when the message is handled, so the label may
                        // show a value already lower than the one at posting time.
                        activity.mTime.setText(mTimeLong + "s");
                        break;
                    case RESTART_GET_SNS_CODE:
                        mTimeLong = 0;
                        // Returns the label to a prompt; getSnsCode accepts the next tap because
                        // the counter is now 0.
                        activity.mTime.setText("重新获取验证码");
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
