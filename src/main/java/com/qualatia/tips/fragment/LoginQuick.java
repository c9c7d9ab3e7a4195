/*
 * Runs a phone-number login screen: the user asks for an SMS code, waits out a countdown, then
 * signs in with the number and code. initView wires every control; getSnsCode asks NetTravel to
 * send the code and, on success, starts a Timer whose MyTask ticks once a second and posts
 * messages to MyHandler, which changes the label on the thread that built it. The countdown lives
 * in the static mTimeLong, so every instance of this class sees the same value, and onDestroy
 * cancels the timer and zeroes it. The other buttons hand control to the host, which the casts
 * require to be a LoginActivity.
 */
package com.qualatia.tips.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 */

public class LoginQuick extends Fragment {

    private static final String TAG = LoginQuick.class.getSimpleName();
    /**
     * Message codes from MyTask to MyHandler: UPDATE_TIME shows the seconds left,
     * RESTART_GET_SNS_CODE shows the retry text once the count reaches zero.
     */
    private static final int UPDATE_TIME = 0;
    private static final int RESTART_GET_SNS_CODE = 1;
    /**
     * Seconds left before another code may be requested; zero means no countdown. Because it is
     * static it outlives one fragment, so an instance created while a countdown runs refuses new
     * requests until the count ends or onDestroy clears it.
     */
    private static int mTimeLong = 0;

    private EditText mPhoneInput;
    private EditText mPhoneCode;
    /**
     * The static handler writes the countdown into this label through its weak reference, and
     * each call to initView points it at the newest view.
     */
    private TextView mTime;
    private ImageView mAgreeCheck;
    private View mAgreement;
    private View mLogin;
    private View mGetBack;
    private View mLoginForPassWord;
    private View mLoginForQQ;
    private View mLoginForSina;
    private View mLoginForWeChat;
    private View mRegister;

    /**
     * Created anew for each successful code request; cancelled by MyTask at zero or by onDestroy.
     */
    private Timer mTimer;
    private MyHandler myHandler;
    /**
     * Starts true to match the box shown as ticked; login is refused while it is false.
     */
    private boolean mAgree = true;
    /**
     * True from the moment a code is requested until the request fails or the countdown ends;
     * getSnsCode ignores taps while it is set.
     */
    private boolean inGetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, on the thread running the fragment callbacks, so the handler delivers
        // MyTask's messages to that thread, where the label may be changed.
        myHandler = new MyHandler(this);
    }

    @Override
    public void onDestroy() {
        // Stops a countdown that is still ticking; zeroing the shared count lets the next instance
        // request a code at once.
        if (mTimer != null) mTimer.cancel();
        mTimeLong = 0;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; the container argument is not used.
        View v = View.inflate(getActivity(), R.layout.fragment_login, null);
        initView(v);
        return v;
    }

    private void initView(View v) {

        mPhoneInput = (EditText) v.findViewById(R.id.login_username);
        mPhoneCode = (EditText) v.findViewById(R.id.login_code);

        mTime = (TextView) v.findViewById(R.id.login_get_code);
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSnsCode();
            }
        });

        mAgreeCheck = (ImageView) v.findViewById(R.id.login_agree_deal_select);
        mAgreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag and swaps the picture: from the ticked start, one tap
                // shows the agree drawable and clears the flag, a second tap restores
                // agree_selected.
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
                // WebViewActivity receives the page title and the file name to load through the
                // intent extras.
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
                String phoneNum = mPhoneInput.getText().toString().trim();
                // Checks run in order and stop at the first failure: number of at least 11
                // characters, code of at least 4, then agreement. Trim drops only outer spaces, so
                // a 10-digit number fails, but inner spaces count toward the length.
                if (phoneNum.length() < 11) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_phone_number_length_error),
                            Toast.LENGTH_LONG).show();
                    L.d(TAG, "phone number is error!");
                } else {
                    String code = mPhoneCode.getText().toString().trim();
                    if (code.length() < 4) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_code_length_error),
                                Toast.LENGTH_LONG).show();
                        L.d(TAG, "code number is error!");
                    } else if (!mAgree) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_agree_error),
                                Toast.LENGTH_LONG).show();
                    } else {
                        //提交登陆信息
                        LoadingBar.getInstance().show(getActivity(), getString(R.string.loading_msg0));
                        // The loading bar shown just above stays up until the callback removes it,
                        // whatever the result.
                        NetTravel travel = new NetTravel(getActivity());
                        travel.loginWithVrcode(phoneNum, code, new NetTravel.RequestCallback() {
                            @Override
                            public void onResult(int errorCode, Object data, String... params) {
                                // Removed before the isAdded check, so the bar goes away even when
                                // the fragment has left.
                                LoadingBar.getInstance().remove();
                                // Left the screen while the request ran: nothing is left to update.
                                if (!isAdded()) {
                                    return;
                                }
                                // An error code of 1 means success; otherwise the server data,
                                // when present, becomes the message, with the generic login error
                                // as fallback.
                                if (errorCode == 1) {
                                    Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_LONG).show();
                                    LoginActivity activity = (LoginActivity) getActivity();
                                    activity.loginSuccess();
                                } else {
                                    if (data != null) {
                                        Toast.makeText(getActivity(), data.toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        mGetBack = v.findViewById(R.id.login_retrieve);
        mGetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password retrieval, password login, the QQ, Sina and WeChat logins and
                // registration are all delegated to the host LoginActivity.
                LoginActivity activity = (LoginActivity) getActivity();
                activity.modify();
            }
        });

        mLoginForPassWord = v.findViewById(R.id.login_type);
        mLoginForPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.loginPassword();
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

    private void getSnsCode() {
        // A tap does nothing while a request is in flight or a countdown runs, so repeated taps
        // send only one request.
        if (!inGetting && mTimeLong == 0) {
            String phoneNumber = mPhoneInput.getText().toString().trim();
            if (phoneNumber.length() < 11) {
                Toast.makeText(getActivity(), getResources().getString(R.string.login_phone_number_length_error), Toast.LENGTH_LONG).show();
                L.d(TAG, "phone number is error!");
            } else {
                // Set before the request goes out, so taps during the network call are ignored
                // while the label shows the requesting text.
                inGetting = true;
                mTime.setText(getString(R.string.login_get_coding));

                NetTravel travel = new NetTravel(getActivity());
                travel.getSnsCode(phoneNumber, new NetTravel.RequestCallback() {
                    @Override
                    public void onResult(int errorCode, Object data, String... params) {
                        // Left the screen while the request ran: nothing is left to update.
                        if (!isAdded()) {
                            return;
                        }
                        if (errorCode == 1) {
                            // On success the data holds an integer count of seconds. With 60, the
                            // label reads 60s, the task runs at once and then every 1000 ms, so it
                            // shows 59s almost immediately and reaches 0, with the retry text, 59
                            // seconds later.
                            mTimeLong = (int) data;
                            mTime.setText(mTimeLong + "s");
                            mTimer = new Timer();
                            MyTask task = new MyTask();
                            mTimer.schedule(task, 0, 1000);
                        } else {
                            // No timer was started, so resetting the flag and label is enough for
                            // the user to try again.
                            inGetting = false;
                            mTime.setText(getString(R.string.login_get_code));
                            Toast.makeText(getActivity(), getString(R.string.login_get_sns_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The analytics event is recorded when the request is sent, before its result is
                // known.
                MobclickAgent.onEvent(getActivity(), "tp_login_code");
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only changes the count and flag and leaves the label
     * to MyHandler. Reaching zero cancels the timer and clears inGetting; any other value asks for
     * the new count to be shown.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            mTimeLong--;
            Message msg = new Message();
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

    /**
     * Static and holding the fragment only weakly, so queued messages do not keep a destroyed
     * fragment in memory; messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<LoginQuick> mActivity;

        public MyHandler(LoginQuick activity) {
            mActivity = new WeakReference<LoginQuick>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LoginQuick activity = mActivity.get();
            if (activity != null) {

                switch (msg.what) {

                    case UPDATE_TIME: {
                        // Reads the shared count when the message is handled, not the value it had
                        // when sent.
                        activity.mTime.setText(mTimeLong + "s");
                        break;
                    }

                    case RESTART_GET_SNS_CODE: {
                        activity.mTime.setText("重新获取验证码");
                        mTimeLong = 0;
                        break;
                    }
                }
            }
        }
    }
}
