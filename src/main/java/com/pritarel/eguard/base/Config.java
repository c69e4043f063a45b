/*
 * Static fields holding the last account's login name, password input and avatar image URL, each
 * starting empty.
 */
package com.pritarel.eguard.base;

public class Config {

    /*    上个账号：
     *
     *    上个登陆框名字
     *    上个登陆框密码输入
     *    上个登陆框头像
     * */

    public static String lastUserName = "";
    public static String lastUserPassword = "";
    public static String lastUserImgUrl = "";

}
