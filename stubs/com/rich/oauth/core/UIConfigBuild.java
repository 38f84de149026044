/*
 * Collects login page settings in a map keyed by setter name. A setter given one argument stores
 * that value as it is, one given several stores them as an Object array, and calling the same
 * setter again replaces the earlier value. build copies the map, so Builder calls made afterwards
 * leave a built config unchanged.
 */
package com.rich.oauth.core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier sign-in SDK's login page settings: the Builder keeps each value it is
 * given, and the login page shows the content view.
 */
public class UIConfigBuild {
    final View authContentView;
    final Map<String, Object> values;

    UIConfigBuild(Builder builder) {
        authContentView = builder.authContentView;
        values = new HashMap<>(builder.values);
    }

    public static class Builder {
        public int checkBoxImageWidth;
        public int checkBoxImageheight;
        private View authContentView;
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object... value) {
            values.put(name, value.length == 1 ? value[0] : value);
            return this;
        }

        public Builder setAuthContentView(View view) {
            authContentView = view;
            return this;
        }

        public Builder setStatusBar(int color, boolean lightText) { return put("statusBar", color, lightText); }

        public Builder setOauthLogo(int drawable) { return put("oauthLogo", drawable); }

        public Builder setNumberColor(int color) { return put("numberColor", color); }

        public Builder setNumberSize(int size, boolean bold) { return put("numberSize", size, bold); }

        public Builder setNumberOffsetX(int x) { return put("numberOffsetX", x); }

        public Builder setNumFieldOffsetY(int y) { return put("numFieldOffsetY", y); }

        public Builder setLoginBtnBg(int drawable) { return put("loginBtnBg", drawable); }

        public Builder setLoginBtnText(String text) { return put("loginBtnText", text); }

        public Builder setLoginBtnWidth(int width) { return put("loginBtnWidth", width); }

        public Builder setLoginBtnHight(int height) { return put("loginBtnHight", height); }

        public Builder setLoginBtnTextColor(int color) { return put("loginBtnTextColor", color); }

        public Builder setLogBtnOffsetY(int y) { return put("logBtnOffsetY", y); }

        public Builder setLogBtnMarginLeft(int margin) { return put("logBtnMarginLeft", margin); }

        public Builder setLogBtnMarginRight(int margin) { return put("logBtnMarginRight", margin); }

        public Builder setProtocolSelected(boolean selected) { return put("protocolSelected", selected); }

        public Builder setProtocol(String name, String url) { return put("protocol", name, url); }

        public Builder setSecondProtocol(String name, String url) { return put("secondProtocol", name, url); }

        public Builder setThirdProtocol(String name, String url) { return put("thirdProtocol", name, url); }

        public Builder setPrivacyContentText(String text) { return put("privacyContentText", text); }

        public Builder setPrivacyColor(int base, int clause) { return put("privacyColor", base, clause); }

        public Builder setPrivacyOffsetY(int y) { return put("privacyOffsetY", y); }

        public Builder setPrivacyMarginLeft(int margin) { return put("privacyMarginLeft", margin); }

        public Builder setPrivacyMarginRight(int margin) { return put("privacyMarginRight", margin); }

        public Builder setPrivacyTextSize(int size) { return put("privacyTextSize", size); }

        public Builder setClauseBaseColor(int color) { return put("clauseBaseColor", color); }

        public Builder setClauseColor(int color) { return put("clauseColor", color); }

        public Builder setIsGravityCenter(boolean center) { return put("isGravityCenter", center); }

        public Builder setPrivacyNavBgColor(int color) { return put("privacyNavBgColor", color); }

        public Builder setPrivacyNavTextColor(int color) { return put("privacyNavTextColor", color); }

        public Builder setPrivacyNavTextSize(int size) { return put("privacyNavTextSize", size); }

        public Builder setAuthPageWindowMode(boolean window) { return put("authPageWindowMode", window); }

        public Builder setAuthPageWindowWith(int width) { return put("authPageWindowWith", width); }

        public Builder setAuthPageWindowHight(int height) { return put("authPageWindowHight", height); }

        public Builder setAuthPageWindowOffsetX(int x) { return put("authPageWindowOffsetX", x); }

        public Builder setAuthPageWindowOffsetY(int y) { return put("authPageWindowOffsetY", y); }

        public Builder setAuthPageWindowThemeId(int theme) { return put("authPageWindowThemeId", theme); }

        public Builder setAuthPageWindowBottom(int bottom) { return put("authPageWindowBottom", bottom); }

        public Builder setAuthPageActIn(String in, String out) { return put("authPageActIn", in, out); }

        public Builder setAuthPageActOut(String in, String out) { return put("authPageActOut", in, out); }

        public UIConfigBuild build() {
            return new UIConfigBuild(this);
        }
    }
}
