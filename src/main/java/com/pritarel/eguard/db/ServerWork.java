/*
 * Builds URLs and sends form-encoded POST requests for the app's account and service features:
 * verification codes, registration, account binding, password recovery, feedback, country codes,
 * and the shop and weather links. Each method reads the server base URL through PropertyUtil,
 * appends an endpoint path from string resources, and builds RequestParams with Util.getParams or
 * Util.getMParams. It then posts through xUtils, which delivers the response to the caller's
 * CommonCallback. Methods that check user input show a toast and return early on the first failed
 * check. In that case no request is sent and the callback is never invoked. The timezone offset is
 * captured once when the instance is built.
 */
package com.pritarel.eguard.db;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pritarel.eguard.R;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.NetworkUtil;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServerWork {
    private static ServerWork dWork;
    /**
     * Description 上下文
     */
    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * Taken from the clock at construction and sent unchanged as the timeZone field of every
     * feedback request made through this instance.
     */
    private String timeZone;
    private String time;

    /**
     * Reads the clock once, so time and timeZone describe the moment this object was built, not
     * the moment a request is sent.
     */
    private ServerWork(Context context) {
        super();
        this.context = context;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss z");
        Date date = calendar.getTime();
        String base = dateFormat.format(date);
        // The pattern puts the date and time fields in the first 19 characters, so cutting there
        // drops the trailing zone name that the z pattern adds.
        time = base.substring(0, 19);
        // Offset of the zone, e.g. "+0800"
        timeZone = new SimpleDateFormat("Z").format(date);
    }

    /**
     * Builds a new object on every call and leaves dWork untouched, so callers share no state and
     * each one gets a freshly captured timezone.
     */
    public static ServerWork getInstance(Context context) {
        return new ServerWork(context);
    }

    /**
     * Returns a weather query URL whose md value comes from the stored device name, falling back
     * to Util.APP_MODE; returns null if building it throws.
     */
    public String getWeatherInfoUrl() {
        System.out.println("getMobileShop.....");
        String md = null;
        String url = null;
        try {
            // A missing preference gives the default "", which splits into one piece, so md falls
            // back to Util.APP_MODE.
            String nameStr = (String) SharedPreferencesUtil.getData(context,
                    "deviceName", "");
            // Only a name with exactly three #-separated parts supplies md. For example, "a#b#c"
            // gives md "b", while "a#b" or "a#b#c#d" fall back to APP_MODE.
            if (nameStr != null && nameStr.split("#").length == 3) {
                md = nameStr.split("#")[1];
            }
            if(md == null){
                md = Util.APP_MODE;
            }
            // No "?" is inserted here, so "md=" is appended directly after the resource path;
            // getMobileShop adds "?md=" instead.
            url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(R.string.http_url_queryweatherinfo) + "md=" + md;
        } catch (Exception exception) {
            System.out.println("getMobileShop----exception:");
        }
        return url;
    }

    /**
     * Posts user feedback text with the stored login token, the captured timezone offset and a
     * fixed language.
     */
    public void getQuestionFeedback(String content, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getQuestionFeedback.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(
                    R.string.http_url_getquestionFeedback);
            // The default "" means a request is still built and sent when no token has been saved.
            String token = (String) SharedPreferencesUtil.getData(context,
                    "token", "");
            RequestParams params = Util.getParams(context,url,token);
            params.addBodyParameter("timeZone", timeZone);
            // The language is always "zh" here, unlike the verification-code requests, which ask
            // Util.getLanguage.
            params.addBodyParameter("language", "zh");
            params.addBodyParameter("content",content);
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 查询购买设置
     *
     * @return
     */
    public String getMobileShop() {
        // Builds the shop URL the same way as getWeatherInfoUrl: the md value comes from the
        // middle part of a three-part stored device name, otherwise from Util.APP_MODE. It returns
        // null on any exception.
        System.out.println("getMobileShop.....");
        String md = null;
        String url = null;
        try {
            String nameStr = (String) SharedPreferencesUtil.getData(context,
                    "deviceName", "");
            if (nameStr != null && nameStr.split("#").length == 3) {
                md = nameStr.split("#")[1];
            }
            if(md == null){
                md = Util.APP_MODE;
            }
            url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(R.string.http_url_online_shop) + "?md=" + md;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return url;
    }

    /**
     * 获取国家码
     */
    public void queryCountryCode(Callback.CommonCallback<String> resultCallBack) {
        // Requests the country-code list with no token and no body fields beyond what
        // Util.getParams adds.
        System.out.println("queryCountryCode.....");
        try {
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(
                    R.string.http_url_queryCountryCode);
            RequestParams params = Util.getParams(context,url);
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 检查名字是否存在
     *
     */
    public void getNameStatus(String name, String accountType, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getNameStatus.....");
        // The URL is built outside the try block, so a failure while reading the resources
        // propagates to the caller instead of being printed.
        String url = PropertyUtil.getRemoteUrl(context)
                + context.getResources().getString(R.string.http_url_queryAccountStatus);
        try {
            RequestParams params = Util.getParams(context,url);
            params.addBodyParameter("name",name);
            params.addBodyParameter("accountType",accountType);
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 绑定信息
     *
     */
    public void updateAccountBinding(String token, String nameType, String countryCode, String nameStr, String verifyCode, Callback.CommonCallback<String> resultCallBack) {
        // Sends new contact details for an existing account. nameType chooses which field is
        // validated and sent, and a failed check ends the call with a toast and no request.
        System.out.println("updateAccountBinding.....");
        //保存的已是加密后的密码
        String passwEncodeStr = (String) SharedPreferencesUtil.getData(context,"password", "");
        String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr+verifyCode);
        try {
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(R.string.http_url_updateAccountBinding);
            RequestParams params = Util.getParams(context,url,token);
            params.addBodyParameter("accountType",nameType);
            // pwd carries the stored encoded password itself, while the verify-code fields carry
            // the hash built from it.
            params.addBodyParameter("pwd",passwEncodeStr);
            // An unmatched nameType posts with only accountType and pwd added here. A null
            // nameType throws inside the switch, which is caught below, so no request is sent.
            switch (nameType){
                case "100":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_name_not_null));
                        // The early return skips the post, so resultCallBack is never called; the
                        // toast is the only feedback.
                        return;
                    } else if (!Util.checkUserName(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_name_hint));
                        return;
                    }
                    params.addBodyParameter("name",nameStr);
                    break;
                case "101":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_phone_not_null));
                        return;
                    } else if (!Util.checkMobile(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_phone_hint));
                        return;
                    }
                    params.addBodyParameter("countryCode", countryCode);
                    // Outside a Chinese locale, a country code other than "86" is prefixed with a
                    // dash: "44" and "7700" send "44-7700". Code "86", or any code in a Chinese
                    // locale, sends the bare number.
                    if (!Util.isZh(context) && !countryCode.equals("86")) {
                        params.addBodyParameter("mobile", countryCode + "-" + nameStr);
                    } else {
                        params.addBodyParameter("mobile", nameStr);
                    }
                    params.addBodyParameter("mobileVerifyCode",passwEncodeString);
                    break;
                case "102":
                    if (Util.isNullOrEmpty(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_email_not_null));
                        return;
                    } else if (!Util.checkEmail(nameStr)) {
                        showToast(context.getResources().getString(
                                R.string.user_email_hint));
                        return;
                    }
                    params.addBodyParameter("email",nameStr);
                    params.addBodyParameter("emailVerifyCode",passwEncodeString);
                    break;

            }
            // The post is asynchronous; the server's reply arrives only through resultCallBack.
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 获取绑定信息
     *
     */
    public void getAccountBinding(String token, String acountType, Callback.CommonCallback<String> resultCallBack) {
        System.out.println("getAccountBinding.....");
        String url = PropertyUtil.getRemoteUrl(context)
                + context.getResources().getString(R.string.http_url_queryUserAccount);
        try {
            RequestParams params = Util.getParams(context,url,token);
            // The body key is sent exactly as spelled, "acountType", and the server reads the
            // value under that name.
            params.addBodyParameter("acountType",acountType);
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description 手机验证码
     *
     */
    public void getMobileCode(String countryCode, String mobile, String scene, String mode, Callback.CommonCallback<String> resultCallBack) {
        // Checks run in order: network, empty number, then number format. The first failure shows
        // its toast, and no request or callback follows.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(mobile)) {
            showToast(context.getResources().getString(R.string.user_phone_not_null));
        } else if (!Util.checkMobile(mobile)) {
            showToast(context.getResources().getString(R.string.user_phone_hint));
        } else {
            System.out.println("getMobileCode.....");
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(
                    R.string.http_url_sendVerificationCodeByMobile);
            try {
                // A null language from Util.getLanguage is replaced with "zh" before it is sent.
                String language = Util.getLanguage(context);
                RequestParams params = Util.getParams(context,url);
                params.addBodyParameter("countryCode",countryCode);
                // Because of short-circuit evaluation, a Chinese locale never calls
                // countryCode.equals, so a null countryCode passes there. Elsewhere a null throws,
                // is caught below, and nothing is posted.
                if (!Util.isZh(context) && !countryCode.equals("86")) {
                    params.addBodyParameter("mobile", countryCode + "-" + mobile);
                } else {
                    params.addBodyParameter("mobile", mobile);
                }
                params.addBodyParameter("scene",scene);
                // scene and mode are passed through unchecked; their meaning is decided by the
                // server.
                params.addBodyParameter("mode",mode);
                if (language == null) {
                    language = "zh";
                }
                params.addBodyParameter("language",language);
                x.http().post(params,resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Description 邮箱验证码
     *
     */
    public void getEmailCode(String email, String scene, Callback.CommonCallback<String> resultCallBack) {
        // Uses the same gating as getMobileCode: network, then empty email, then email format. Any
        // failure stops with a toast and sends nothing.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(email)) {
            showToast(context.getResources().getString(R.string.user_email_not_null));
        } else if (!Util.checkEmail(email)) {
            showToast(context.getResources().getString(R.string.user_email_hint));
        } else {
            System.out.println("getEmailCode.....");
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(R.string.http_url_sendVerificationCodeByEmail);
            try {
                String language = Util.getLanguage(context);
                RequestParams params = Util.getParams(context,url);
                params.addBodyParameter("email",email);
                params.addBodyParameter("scene",scene);
                if (language == null) {
                    language = "zh";
                }
                params.addBodyParameter("language",language);
                x.http().post(params,resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Description 注册
     */
    public void registUser (String name,String nameType, String countryCode, String nameStr, String verifyCode, String pwd, Callback.CommonCallback<String> resultCallBack) {
        // Validates in a fixed order: network, user name, password presence and format, then
        // verification code. Only the first failure is reported.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(context.getResources().getString(R.string.no_network));
            return;
        }else if (Util.isNullOrEmpty(name)) {
            showToast(context.getResources().getString(
                    R.string.user_name_not_null));
            return;
        } else if (!Util.checkUserName(name)) {
            showToast(context.getResources().getString(
                    R.string.user_name_hint));
            return;
        } else if (Util.isNullOrEmpty(pwd)) {
            showToast(context.getResources().getString(
                    R.string.please_input_password));
            return;
        } else if (!Util.checkPwd(pwd)) {
            showToast(context.getResources().getString(R.string.please_check_pwd));
            return;
        } else if (Util.isNullOrEmpty(verifyCode)) {
            showToast(context.getResources().getString(
                    R.string.please_input_identifying_code));
            return;
        } else {
            System.out.println("registUser.....");
            String url = PropertyUtil.getRemoteUrl(context)
                    + context.getResources().getString(R.string.http_url_register);
            try {
                // Built with getMParams and no token, since registration happens before any login.
                RequestParams params = Util.getMParams(context,url);
                String passwEncodeStr = null;
                try{
                    // The raw password is encoded with Des3Util under Util.APP_LOGIN_KEY; an
                    // encoding exception is printed and the request still goes ahead.
                    passwEncodeStr = Des3Util.encode(pwd,Util.APP_LOGIN_KEY);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The verification proof hashes the encoded password joined with the code,
                // matching the scheme used in updateAccountBinding and getBackPassword.
                String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr+verifyCode);
                params.addBodyParameter("name",name);
                params.addBodyParameter("pwd",passwEncodeStr);
                // Only "101" (mobile) and "102" (email) add contact fields; any other nameType
                // registers with just name and pwd, and the contact checks are skipped.
                switch (nameType){
                    case "101":
                        if (Util.isNullOrEmpty(nameStr)) {
                            showToast(context.getResources().getString(
                                    R.string.user_phone_not_null));
                            return;
                        } else if (!Util.checkMobile(nameStr)) {
                            showToast(context.getResources().getString(
                                    R.string.user_phone_hint));
                            return;
                        }
                        params.addBodyParameter("countryCode",countryCode);
                        if (!Util.isZh(context) && !countryCode.equals("86")) {
                            params.addBodyParameter("mobile", countryCode + "-" + nameStr);
                        } else {
                            params.addBodyParameter("mobile", nameStr);
                        }
                        params.addBodyParameter("mobileVerifyCode",passwEncodeString);
                        break;
                    case "102":
                        if (Util.isNullOrEmpty(nameStr)) {
                            showToast(context.getResources().getString(
                                    R.string.user_email_not_null));
                            return;
                        } else if (!Util.checkEmail(nameStr)) {
                            showToast(context.getResources().getString(
                                    R.string.user_email_hint));
                            return;
                        }
                        params.addBodyParameter("email",nameStr);
                        params.addBodyParameter("emailVerifyCode",passwEncodeString);
                        break;

                }
                // Reached only when every check passed; the result comes back asynchronously
                // through resultCallBack.
                x.http().post(params,resultCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the toast from the application context of the stored context. Like any Toast, it must
     * be called on a thread with a Looper, normally the main thread.
     */
    public void showToast(String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取密码
     *
     */
    public void getBackPassword(String nameType, String userName, String countryCode, String userPhone, String userEmail, String verifyCode, String psd, Callback.CommonCallback<String> resultCallBack) {
        // Unlike registUser, this does no network, password or code check before building the
        // request. Only the phone or email chosen by nameType is validated.
        System.out.println("getBackPassword.....");
        String url = PropertyUtil.getRemoteUrl(context) + context.getResources().getString(R.string.http_url_recoveryPwd);
        try {
            RequestParams params = Util.getMParams(context, url);
            String passwEncodeStr = null;
            try{
                // psd is encoded the same way as at registration, so the server receives it in the
                // same form as a registered password.
                passwEncodeStr = Des3Util.encode(psd,Util.APP_LOGIN_KEY);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Proves ownership of the contact: SHA-384 of the encoded new password followed by the
            // verification code.
            String passwEncodeString = HashEncryptionUtil.sha384(passwEncodeStr+verifyCode);
            params.addBodyParameter("pwd",passwEncodeStr);
            // A nameType other than "101" or "102" posts with only pwd added, and no contact or
            // verification field is sent.
            switch (nameType){
                case "101":
                    if (Util.isNullOrEmpty(userPhone)) {
                        showToast(context.getResources().getString(
                                R.string.user_phone_not_null));
                        return;
                    } else if (!Util.checkMobile(userPhone)) {
                        showToast(context.getResources().getString(
                                R.string.user_phone_hint));
                        return;
                    }
                    params.addBodyParameter("countryCode",countryCode);
                    if (!Util.isZh(context) && !countryCode.equals("86")) {
                        params.addBodyParameter("mobile", countryCode + "-" + userPhone);
                    } else {
                        params.addBodyParameter("mobile", userPhone);
                    }
                    params.addBodyParameter("mobileVerifyCode",passwEncodeString);
                    break;
                case "102":
                    if (Util.isNullOrEmpty(userEmail)) {
                        showToast(context.getResources().getString(
                                R.string.user_email_not_null));
                        return;
                    } else if (!Util.checkEmail(userEmail)) {
                        showToast(context.getResources().getString(
                                R.string.user_email_hint));
                        return;
                    }
                    params.addBodyParameter("email",userEmail);
                    params.addBodyParameter("emailVerifyCode",passwEncodeString);
                    break;
            }
            // Posting is the last step, so any early return above leaves resultCallBack uncalled.
            x.http().post(params,resultCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
