/*
 * Scrapes one post page into the strings the fragment shows and downloads. run blocks on network
 * I/O, so it runs off the main thread. It writes straight into owner's lists, which are read by
 * position, so the order of the add calls matters. Thumbnail and album entries come from Open
 * Graph tags, and the video link comes from JSON inside inline scripts.
 */
package com.valrovo.saverly;

import android.util.Log;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Appends four entries to owner.mediaUrls in a fixed order: thumbnail, video link, caption, author
 * profile link. An IOException stops it part-way, leaving fewer entries. An album also gets one
 * owner.albumItems entry per image.
 */
class FetchMediaRunnable implements Runnable {
    final MainActivity.MainFragment owner;
    final String url;

    FetchMediaRunnable(final MainActivity.MainFragment owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // A non-2xx status or the 8000 ms timeout throws an IOException, which ends run before
            // even the thumbnail is added.
            final Document doc = Jsoup.connect(url)
                    .ignoreHttpErrors(false)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                    .timeout(8000)
                    .followRedirects(true)
                    .get();
            final Elements metaOgImage = doc.select("meta[property=og:image]");
            final Elements metaOgVideo = doc.select("meta[property=og:video:url]");
            final Elements descriptions = doc.select("p[id=caption]");
            final Elements authorNames = doc.select("a[ga_category=profile]");
            final Elements allScriptTags = doc.select("script");
            // Elements.attr reads the first tag that has the attribute and gives "" when none
            // does, so this entry is added even for a page without og:image.
            owner.mediaUrls.add(metaOgImage.attr("content")); //thumbnail
            // an album lists several og:image entries: one item each, with the og:video:url at the
            // same position or ""
            if (metaOgImage.size() > 1) {
                // Example: three og:image tags and one og:video:url tag give [img0, vid0], [img1,
                // ""] and [img2, ""]. A single image adds no album items.
                for (int i = 0; i < metaOgImage.size(); i++) {
                    final ArrayList<String> item = new ArrayList<String>();
                    item.add(metaOgImage.get(i).attr("content"));
                    item.add(i < metaOgVideo.size() ? metaOgVideo.get(i).attr("content") : "");
                    owner.albumItems.add(item);
                }
            }

            String videoSrc = metaOgVideo.attr("content");
            videoSrc = videoSrc.replace("secure=1", "secure=0");

            String tikLink = "";
            for (final Element script : allScriptTags) {
                final String data = script.data();
                int index = 0;
                if (data.contains("\"videoData\"")) {
                    // 17 and 13 are the lengths of the two markers, so index lands on the first
                    // character of the quoted link. 0 means neither marker was found.
                    index = data.indexOf("video\":{\"urls\":[\"");
                    index = index < 0 ? 0 : index + 17;
                } else if (data.contains("contentUrl\":\"")) {
                    index = data.indexOf("contentUrl\":\"") + 13;
                }
                Log.e("tik link pos", data + " ");
                // Only an index past 13 counts. A script with neither marker keeps 0 and is
                // skipped, while contentUrl found at offset 40 gives 53, and the link runs from
                // there to the next quote.
                if (index > 13) {
                    // A later matching script overwrites tikLink, so the last match wins.
                    tikLink = data.substring(index, data.indexOf("\"", index));
                    tikLink = StringEscapeUtils.unescapeJava(new String(tikLink.getBytes(), "UTF-8").replaceAll("\\\\/", "/").replaceAll("\\\\u0026", "&"));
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
            owner.mediaUrls.add(descriptions.text()); //post caption
            owner.mediaUrls.add(authorNames.attr("href")); //author profile link
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
