package eu.tallelix.sumpy;

/**
 * One row of table downloads: DownloadID, Link (the file's path relative to the server base)
 * and Status.
 */
public class DownloadItem {

    String downloadID;
    String link;
    String status;

    public DownloadItem(String downloadID, String link, String status) {
        this.downloadID = downloadID;
        this.link = link;
        this.status = status;
    }
}
