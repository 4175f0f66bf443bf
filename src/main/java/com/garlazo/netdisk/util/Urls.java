/*
 * Builds endpoint URLs by appending paths to one base address, so changing SERVER moves every
 * endpoint.
 */
package com.garlazo.netdisk.util;

public class Urls {
    public static final String SERVER = "http://netdisk.example:8000";


    public static final String URL_LOGIN = SERVER + "/user/login";  //登录

    public static final String URL_FORM_UPLOAD = SERVER + "/clouddiskfile/fileUpload";  //表单文件上传


}
