package com.fenroLix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenrolix.customer.ecorp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eCorp";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "4.13.0";
  public static final String AGRUPATION_ID = "293";
  public static final String ECOLLECT_WS = "https://gateway1.ecollect.co/app_express/";
  public static final boolean NEAREST = true;
  public static final String PERMALINK = "08fd7a66";
  public static final String REDSYS_WS = "https://sis.redsys.es/sis/services/";
  public static final String SERVER_URL = "https://customer.eu.cabbackend.example/";
  public static final boolean SKIPVIEWFINISH = false;
  public static final String URL_SHARE = "https://external.cabbackend.example/web/solicitud_realizada/";
}
