/*
 * Fragment that builds the about screen from string resources. It formats several pieces (app
 * text, installed version and home page) and nests them, with the author and thanks strings, into
 * one base format. The result is parsed as HTML into a TextView whose links respond to taps.
 * Images referenced in that HTML are loaded through PrefAboutImageGetter.
 */
package com.mivitra.android.andcliplib.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringIds;

/**
 * アバウトダイアログ.
 *
 */
public class PrefAbout extends Fragment {

    /**
     * コンストラクタ.
     */
    public PrefAbout() {
        super();
    }

    /**
     * バージョン名取得.
     * @param context コンテキスト
     * @return バージョン名
     */
    private String getVersionName(final Context context) {
        // Looks up this package's own PackageInfo. Any exception is logged under the app name and
        // gives an empty string, so the about text still renders with a blank version.
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(context.getString(StringIds.app_name), e.getMessage());
            versionName = "";
        }
        return versionName;
    }

    /**
     * ビューを生成する.
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return ビュー
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The application context serves the string lookups and the version query. getActivity()
        // is non-null here because the fragment is attached while it creates its view.
        Context context = getActivity().getApplicationContext();
        View view = inflater.inflate(Layout.about, container, false);
        TextView textView = (TextView) view.findViewById(Id.about);
        // LinkMovementMethod makes the links in the HTML text react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // アバウト本文作成
        // アプリ説明
        String descApp = String.format(context
                .getString(StringIds.about_format_app), context
                .getString(StringIds.about_homepage), context
                .getString(StringIds.about_app_dir), context.getString(
                        StringIds.app_name).toLowerCase(), context
                        .getString(StringIds.app_name));

        // バージョン
        String version = String.format(context
                .getString(StringIds.about_format_version),
                getVersionName(context));

        // The home page string fills both arguments of the homepage format. about_format_base then
        // takes five arguments in this order: app text, version, home page, author and thanks. Any
        // format string edit must keep its placeholders in step with these calls.
        String descHomepage = String.format(context
                .getString(StringIds.about_format_homepage), context
                .getString(StringIds.about_homepage), context
                .getString(StringIds.about_homepage));

        // アバウト出力
        textView.setText(
                Html.fromHtml(
                        String.format(
                                context.getString(StringIds.about_format_base),
                                descApp,
                                version,
                                descHomepage,
                                context.getString(StringIds.about_author),
                                context.getString(StringIds.about_thanks)),
                        new PrefAboutImageGetter(this, context),
                        null));
        return view;
    }
}
