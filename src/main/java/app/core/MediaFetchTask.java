package app.core;

/**
 * The follow-up fetch MediaDownloader names after a download (the next media id and URL, with the
 * listener that takes the result). The callers only make it; what it fetched is not known.
 */
class MediaFetchTask {
    final String mediaId;
    final String mediaUrl;
    final FetchListener listener;

    MediaFetchTask(String mediaId, String mediaUrl, FetchListener listener) {
        this.mediaId = mediaId;
        this.mediaUrl = mediaUrl;
        this.listener = listener;
    }
}
