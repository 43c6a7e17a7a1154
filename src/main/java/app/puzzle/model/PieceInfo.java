/*
 * Mutable holder for one piece's display data; every field is public and each setter only assigns,
 * so fields without a setter (text, label, starState) are written directly.
 */
package app.puzzle.model;

public class PieceInfo {
    public String tag;
    public String text;
    public String url;
    public int column;
    public int starState;
    public String label;
    public String caption;
    public String description;
    public String alt;
    /**
     * Stays -1 until setImageRes is called.
     */
    public int imageRes = -1;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setAltText(String alt) {
        this.alt = alt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
