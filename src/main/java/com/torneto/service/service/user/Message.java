package com.torneto.service.service.user;

import java.util.Date;
import java.util.Locale;

/**
 * 消息盒子中的一条消息，事件消息（EventMessage）和系统消息（SystemMessage）的公共部分。
 * id为数据库中的行号
 */
public abstract class Message {
    private int id;
    private Date date;
    private String description;
    private boolean isNew;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "id:%d,date:%s,desc:%s,new:%s", id, date, description, isNew);
    }
}
