/*
 * Holds copies of the terminal's record and event file names, together with an availability flag.
 * update replaces both lists under the manager's lock and clears the flag while it does so.
 * Readers get copies, so changing a returned list does not touch the cache.
 */
package com.torneto.service.service.termdata;

import java.util.ArrayList;
import java.util.List;

public class TermDirCacheManager {
    private CachedVideoList cachedRecordList = new CachedVideoList();
    private CachedVideoList cachedEventList = new CachedVideoList();
    /**
     * volatile, so other threads see the flag without locking; it is false until the first update.
     */
    private volatile boolean isAvailable = false;

    public void setAvailable(boolean isAvailable){
        this.isAvailable = isAvailable;
    }

    public boolean isAvailable(){
        return isAvailable;
    }

    public synchronized void update(List<String> records, List<String>events){
        setAvailable(false);//数据更新的时候设置为不可用
        cachedRecordList.setList(records);
        cachedEventList.setList(events);
        setAvailable(true);
    }
    public List<String> getRecordList(){
        return cachedRecordList.getList();
    }

    public List<String> getEventList(){
        return cachedEventList.getList();
    }

    public void deleteRecord(String fileName){
        cachedRecordList.delete(fileName);
    }

    public void deleteEvent(String fileName){
        cachedEventList.delete(fileName);
    }



    private class CachedVideoList{
        private List<String> list = new ArrayList<>();

        public CachedVideoList(){
        }

        public void setList(List<String> list){
            synchronized (this){
                // Copies the caller's list so that later changes to it do not reach the cache; a
                // null list throws NullPointerException.
                this.list = new ArrayList<>(list);
            }
        }

        /**
         * Removes only the first matching name, and does nothing if the name is absent.
         */
        public void delete(String videoName){
            synchronized (this){
                list.remove(videoName);
            }
        }

        public List<String> getList(){
            synchronized(this) {
                return new ArrayList<>(list);
            }
        }
    }

}
