package app.core;

/** Takes the result of a MediaFetchTask for its MediaDownloader. */
class FetchListener {
    final MediaDownloader owner;

    FetchListener(MediaDownloader owner) {
        this.owner = owner;
    }
}
