/*
 * Mutable state of one read-aloud job: fixed id, URL, title and sentence list, plus the sentence
 * index and playing flag that the queue updates as speech advances.
 */
package app.readaloud;

import java.util.List;

public class ReadAloudTask {
    public final String id;
    public final String url;
    public final String title;
    public final List<String> sentences;
    /**
     * May reach sentences.size(), which counts as finished.
     */
    public int currentIndex;
    public boolean playing = false;

    public ReadAloudTask(String id, String url, String title, List<String> sentences, int currentIndex) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.sentences = sentences;
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null outside 0..size-1 or when there is no list.
     */
    public String getSentence(int index) {
        if (sentences != null && index >= 0 && index < sentences.size()) return sentences.get(index);

        return null;
    }

    public List<String> getSentences() {
        return sentences;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFinished() {
        // With 4 sentences, index 4 or -1 counts as finished.
        return sentences == null || currentIndex < 0 || currentIndex >= sentences.size();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        // Prints the sentence count, not the sentences.
        return "ReadAloudTask{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", sentences=" + (sentences == null ? 0 : sentences.size()) +
                ", currentIndex=" + currentIndex +
                ", isPlaying=" + playing +
                '}';
    }
}
