package com.telvolio.webapp.db.model;

/**
 * One filtered IP address of ip.db (table ip_record).
 */
public class IpRecord {
    /** Row id; null until the record is stored. */
    private Long id;
    private String ip;

    public IpRecord() {
    }

    public IpRecord(String ip) {
        this.ip = ip;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
