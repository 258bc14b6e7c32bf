/* Stand-in for the carrier one-tap sign-in SDK's AuthUIConfig: the sign-in page's look, kept as set by its Builder. */
package com.mobile.auth.gatewayauth;

import android.widget.ImageView;

/**
 * Holds the sign-in page's look as plain fields that only its Builder writes, since the
 * constructor is private. Each Builder owns one config from the start. Every setter writes
 * straight into that config and returns the Builder for chaining. create() hands back that same
 * object, not a copy, so setter calls made after create() still change the config already handed
 * out.
 */
public class AuthUIConfig {

    int statusBarColor;
    boolean lightColor;
    int navColor;
    int navTextColor;
    String navText;
    String logBtnText;
    String switchAccText;
    int switchAccTextColor;
    String navReturnImgPath;
    int navReturnImgWidth;
    int navReturnImgHeight;
    ImageView.ScaleType navReturnScaleType;
    String logoImgPath;
    boolean logoHidden;
    int logoOffsetY;
    int sloganOffsetY;
    int numberSizeDp;
    int sloganTextSizeDp;
    ImageView.ScaleType logoScaleType;
    int logoWidth;
    int logoHeight;
    int logBtnOffsetY;
    int switchOffsetY;
    String logBtnBackgroundPath;
    String vendorPrivacyPrefix;
    String vendorPrivacySuffix;
    String appPrivacyOneName;
    String appPrivacyOneUrl;
    String appPrivacyTwoName;
    String appPrivacyTwoUrl;
    int appPrivacyBaseColor;
    int appPrivacyColor;
    int protocolGravity;
    String uncheckedImgPath;
    String checkedImgPath;

    private AuthUIConfig() {
    }

    public static class Builder {

        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setStatusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder setLightColor(boolean light) {
            config.lightColor = light;
            return this;
        }

        public Builder setNavColor(int color) {
            config.navColor = color;
            return this;
        }

        public Builder setNavTextColor(int color) {
            config.navTextColor = color;
            return this;
        }

        public Builder setNavText(String text) {
            config.navText = text;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setSwitchAccText(String text) {
            config.switchAccText = text;
            return this;
        }

        public Builder setSwitchAccTextColor(int color) {
            config.switchAccTextColor = color;
            return this;
        }

        public Builder setNavReturnImgPath(String path) {
            config.navReturnImgPath = path;
            return this;
        }

        public Builder setNavReturnImgWidth(int width) {
            config.navReturnImgWidth = width;
            return this;
        }

        public Builder setNavReturnImgHeight(int height) {
            config.navReturnImgHeight = height;
            return this;
        }

        public Builder setNavReturnScaleType(ImageView.ScaleType scaleType) {
            config.navReturnScaleType = scaleType;
            return this;
        }

        public Builder setLogoImgPath(String path) {
            config.logoImgPath = path;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            config.logoHidden = hidden;
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            config.logoOffsetY = offsetY;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            config.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setNumberSizeDp(int size) {
            config.numberSizeDp = size;
            return this;
        }

        public Builder setSloganTextSizeDp(int size) {
            config.sloganTextSizeDp = size;
            return this;
        }

        public Builder setLogoScaleType(ImageView.ScaleType scaleType) {
            config.logoScaleType = scaleType;
            return this;
        }

        public Builder setLogoWidth(int width) {
            config.logoWidth = width;
            return this;
        }

        public Builder setLogoHeight(int height) {
            config.logoHeight = height;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            config.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setSwitchOffsetY(int offsetY) {
            config.switchOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            config.logBtnBackgroundPath = path;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            config.vendorPrivacyPrefix = prefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            config.vendorPrivacySuffix = suffix;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            config.appPrivacyOneName = name;
            config.appPrivacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.appPrivacyTwoName = name;
            config.appPrivacyTwoUrl = url;
            return this;
        }

        /** baseColor: the plain text; color: the agreements' names. */
        public Builder setAppPrivacyColor(int baseColor, int color) {
            config.appPrivacyBaseColor = baseColor;
            config.appPrivacyColor = color;
            return this;
        }

        public Builder setProtocolGravity(int gravity) {
            config.protocolGravity = gravity;
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            config.uncheckedImgPath = path;
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            config.checkedImgPath = path;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
