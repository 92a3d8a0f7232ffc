package the.nuntius.ui;

/**
 * One slide of an MMS; each slide holds at most one picture, one video and one sound.
 */
public final class SlideModel {
    private MediaModel image;
    private MediaModel video;
    private MediaModel audio;

    public MediaModel getImage() {
        return image;
    }

    public MediaModel getVideo() {
        return video;
    }

    public MediaModel getAudio() {
        return audio;
    }

    /**
     * Returns false when the slide already holds media of that kind.
     */
    boolean add(MediaModel media) {
        String type = media.getContentType();
        if (type.startsWith("image/") && image == null) {
            image = media;
        } else if (type.startsWith("video/") && video == null) {
            video = media;
        } else if (type.startsWith("audio/") && audio == null) {
            audio = media;
        } else {
            return false;
        }
        return true;
    }
}
