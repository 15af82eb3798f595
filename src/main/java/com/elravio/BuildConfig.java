package com.elravio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sofarsolar.sofarsolar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final String VERSION_NAME = "1.9.4";
  public static final String VERSION_CODE = "52";
  public static final String ENV = "production";
  public static final String CUSTOM_ORIGIN = "sofar";
  public static final String CUSTOM_APP = "0";
  public static final String API_URL_MAIN_CH = "https://corp.monitor-one.example/api/";
  public static final String API_URL_MAIN_CH_1 = "https://corp.monitor-two.example/api/";
  public static final String API_URL_MAIN_CH_0 = "https://corp.monitor-one.example/api/";
  public static final String API_URL_SERVICE_CH = "https://corp.monitor-one.example/BRANDONE/";
  public static final String API_URL_SERVICE_CH_1 = "https://corp.monitor-two.example/";
  public static final String API_URL_SERVICE_CH_0 = "https://corp.monitor-one.example/BRANDONE/";
  public static final String API_URL_MAIN_EU = "https://eu-corp.monitor-one.example/api/";
  public static final String API_URL_MAIN_EU_1 = "https://eu-corp.monitor-two.example/api/";
  public static final String API_URL_MAIN_EU_0 = "https://eu-corp.monitor-one.example/api/";
  public static final String API_URL_SERVICE_EU = "https://eu-corp.monitor-one.example/BRANDONE/";
  public static final String API_URL_SERVICE_EU_1 = "https://eu-corp.monitor-two.example/";
  public static final String API_URL_SERVICE_EU_0 = "https://eu-corp.monitor-one.example/BRANDONE/";
  public static final String API_URL_MAIN_CH_HK = "/";
  public static final String API_URL_MAIN_CH_HK_1 = "/";
  public static final String API_URL_MAIN_CH_HK_0 = "/";
  public static final String API_URL_SERVICE_CH_HK = "/BRANDONE/";
  public static final String API_URL_SERVICE_CH_HK_1 = "/BRANDTWO/";
  public static final String API_URL_SERVICE_CH_HK_0 = "/BRANDONE/";
  public static final String UPDATE_LINK_APPSTORE = "https://apps.apple.com/cn/app/%E9%A6%96%E8%88%AA%E4%BA%91%E7%9B%91%E6%8E%A7/id1628763002";
  public static final String UPDATE_LINK_APPSTORE_1 = "https://apps.apple.com/cn/app/%E6%99%BA%E8%81%94%E5%85%89%E4%BC%8F%E4%BA%91/id1673684191";
  public static final String UPDATE_LINK_APPSTORE_0 = "https://apps.apple.com/cn/app/%E9%A6%96%E8%88%AA%E4%BA%91%E7%9B%91%E6%8E%A7/id1628763002";
}
