package app.puzzle.model;

public class PieceInfo {
    public String tag;
    public String text;
    public String url;
    public int primaryNumber;
    public int secondaryNumber;
    public String label;
    public String caption;
    public String description;
    public String alt;
    /**
     * Starts at -1 and keeps that value until something assigns an index.
     */
    public int groupIndex = -1;
}
