/*
 * Drives a phone-and-password sign-in screen. Tapping the login button logs an analytics event,
 * checks the phone length, password length and agreement flag, then calls
 * NetTravel.loginWithPassword behind a loading bar; on success it hands control to
 * LoginActivity.loginSuccess. The password visibility icon and the agreement icon change only
 * local state, while the retrieve, quick-login, QQ, Sina, WeChat and register buttons forward to
 * methods on the hosting activity, which must therefore be a LoginActivity.
 */
package com.qualatia.tips.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.WebViewActivity;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.umeng.analytics.MobclickAgent;

public class LoginPassWord extends Fragment {

    private static final String TAG = LoginPassWord.class.getSimpleName();

    private View mLogin;
    private View mGetBack;
    private View mLoginForQQ;
    private View mLoginForSina;
    private View mLoginForWeChat;
    private View mLoginQuick;
    private View mRegister;
    private View mAgreement;
    private EditText mPhoneInput;
    private EditText mPhonePassWord;
    private ImageView mShow;
    private ImageView mAgreeCheck;

    /**
     * Starts true, so the agreement check passes until the icon is tapped once; each tap flips it.
     */
    private boolean mAgree = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView finds every field and wires every listener before
        // the view is returned.
        View v = View.inflate(getActivity(), R.layout.fragment_login_password, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mPhoneInput = (EditText) v.findViewById(R.id.login_username);
        // The password field is the view with id login_code in this layout.
        mPhonePassWord = (EditText) v.findViewById(R.id.login_code);

        mShow = (ImageView) v.findViewById(R.id.login_password_show);
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 切换显示方式 */
                if(mPhonePassWord.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    mPhonePassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPhonePassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                /* 光标始终在最后 */
                CharSequence charSequence = mPhonePassWord.getText();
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

                // The event is sent before any check, so it counts every tap, including ones
                // rejected below.
                MobclickAgent.onEvent(getActivity(), "tp_login_password");

                // Checks run in the order phone, password, agreement, on trimmed text; the first
                // failure shows its toast and stops, so a 10-digit phone never reaches the
                // password check.
                String phoneNum = mPhoneInput.getText().toString().trim();
                if (phoneNum.length() < 11) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_phone_number_length_error), Toast.LENGTH_LONG).show();
                    L.d(TAG, "phone number is error!");
                    return;
                }
                String password = mPhonePassWord.getText().toString().trim();
                if (password.length() < 4) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_password_length_error), Toast.LENGTH_LONG).show();
                    L.d(TAG, "code number is error!");
                    return;
                }
                if (!mAgree) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.login_agree_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // The bar is removed first in the callback, before the isAdded check, so it is
                // cleared even if the fragment has left the screen.
                LoadingBar.getInstance().show(getActivity(), getString(R.string.loading_msg0));
                NetTravel travel = new NetTravel(getActivity());
                travel.loginWithPassword(phoneNum, password, new NetTravel.RequestCallback() {
                    @Override
                    public void onResult(int errorCode, Object data, String... args) {
                        LoadingBar.getInstance().remove();
                        // Left the screen while the request ran: nothing is left to update.
                        if (!isAdded()) {
                            return;
                        }
                        // errorCode 1 means success; otherwise a non-null data is shown as the
                        // message, else the generic login error string.
                        if (errorCode == 1) {
                            Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_LONG).show();
                            // Assumes the host is LoginActivity; any other host would make this
                            // cast throw.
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
        });

        // Forwards to LoginActivity.modify; like the buttons below, it does no work of its own.
        mGetBack = v.findViewById(R.id.login_retrieve);
        mGetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.modify();
            }
        });

        // These buttons only call LoginActivity methods, so each relies on the same cast to the
        // host activity.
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

}
