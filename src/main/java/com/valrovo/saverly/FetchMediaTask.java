package com.valrovo.saverly;

import android.util.Log;

import java.io.IOException;

/**
 * Appends four entries to owner.mediaUrls in a fixed order: thumbnail, video link, caption, author
 * profile link. An IOException stops it part-way, leaving fewer entries.
 */
class FetchMediaTask implements Runnable {
    final MainActivity.MainFragment owner;
    final String url;

    FetchMediaTask(final MainActivity.MainFragment owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            final org.jsoup.nodes.i doc = d.b.c_2.a(url)
                    .b(false)
                    .a("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                    .a(8000)
                    .a(true)
                    .get();
            final d.b.c.c_2 metaOgImage = doc.f("meta[property=og:image]");
            final d.b.c.c_2 metaOgVideo = doc.f("meta[property=og:video:url]");
            final d.b.c.c_2 descriptions = doc.f("p[id=caption]");
            final d.b.c.c_2 authorNames = doc.f("a[ga_category=profile]");
            final d.b.c.c_2 allScriptTags = doc.f("script");
            owner.mediaUrls.add(metaOgImage.a("content")); //thumbnail

            String videoSrc = metaOgVideo.a("content");
            videoSrc = videoSrc.replace("secure=1", "secure=0");

            String tikLink = "";
            for (final org.jsoup.nodes.i script : allScriptTags) {
                final String data = script.x();
                int index = 0;
                if (data.contains("\"videoData\"")) {
                    // 17 and 13 are the lengths of the two markers, so index lands on the first
                    // character of the quoted link. 0 means neither marker was found.
                    index = data.indexOf("video\":{\"urls\":[\"") + 17;
                } else if (data.contains("contentUrl\":\"")) {
                    index = data.indexOf("contentUrl\":\"") + 13;
                }
                Log.e("tik link pos", data + " ");
                if (index > 13) {
                    // A later matching script overwrites tikLink, so the last match wins.
                    tikLink = data.substring(index, data.indexOf("\"", index));
                    tikLink = d.a.a.a.b_2.a(new String(tikLink.getBytes(), "UTF-8").replaceAll("\\\\/", "/").replaceAll("\\\\u0026", "&"));
                }
            }
            // Links without an http prefix get https: prepended and a trailing slash is added. An
            // empty result is appended unchanged.
            if (!tikLink.startsWith("http") && !tikLink.isEmpty()) {
                tikLink = "https:" + tikLink;
            }
            if (!tikLink.endsWith("/") && !tikLink.isEmpty()) {
                tikLink += "/";
            }
            Log.e("tik link", tikLink);
            owner.mediaUrls.add(tikLink); //video link
            owner.mediaUrls.add(descriptions.e()); //post caption
            owner.mediaUrls.add(authorNames.a("href")); //author profile link
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
