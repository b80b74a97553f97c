/*
 * Shared Intent action, extra keys, package names and content-provider authorities used to launch
 * the scanner app and query its version. Both lookups try a first variant and fall back to a
 * second, which is why each kind comes in two.
 */
package com.pelrofen.csopen.sdk;

class Const {
	protected static final String ACTION_CAMSCANNER = "com.pelrofen.camscanner.ACTION_SCAN";
	protected static final String EXTRA_SCANNED_IMAGE = "scanned_image";
	protected static final String EXTRA_SCANNED_PDF = "pdf_path";
	protected static final String EXTRA_ORG_IMAGE = "org_image";
	protected static final String EXTRA_OPEN_API_APIKEY = "app_key";
	protected static final String EXTRA_OPEN_API_SUB_APPKEY = "sub_app_key";
	protected static final String EXTRA_OPEN_API_VERSION = "api_version";

	/**
	 * Joined with an authority and then the version table name to form the query URI, as scheme +
	 * authority + /version.
	 */
	protected static final String SCHEME = "content://";
	protected static final String VERSION_TABLE_NAME = "version";
	protected static final String EXTRA_RESPONSE = "RESPONSE_CODE";

	protected static final String CS_PACK_NAME = "com.pelrofen.camscanner";
	protected static final String CS_CN_PACK_NAME = "com.pelrofen.camscanner_cn";

	protected static final String AUTHORITY = "com.pelrofen.provider.CSOpenApi";
	protected static final String AUTHORITY_CN = "com.pelrofen.provider.CSOpenApi_cn";
}
