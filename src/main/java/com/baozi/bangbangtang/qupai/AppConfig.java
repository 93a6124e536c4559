package com.baozi.bangbangtang.qupai;

/**
 * 趣拍短视频的配置
 */
public class AppConfig {

    /**
     * 趣拍授权服务器
     */
    public static final String SERVER_URL = "https://qupai.example";
}
