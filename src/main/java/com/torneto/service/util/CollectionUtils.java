/*
 * Sorts lists of several record types, dates and integers into descending order, newest or largest
 * first. Every method follows the same steps: it copies the list into an array, sorts the array
 * with a reversed comparator, then clears the caller's list and refills it from the array. The
 * list passed in is therefore reordered in place, the same instance is returned, and it must
 * support clear and add. A null argument yields a new empty ArrayList instead of an exception.
 */
package com.torneto.service.util;

import com.torneto.service.service.termdata.ListRecorderData;
import com.torneto.service.service.termdata.ListSnapData;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.trackreport.TrackReport;
import com.torneto.service.service.user.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CollectionUtils {
      /**
       * Orders by getDate in the reverse of its natural order. Arrays.sort on objects is stable,
       * so items with equal dates keep their previous relative order.
       */
      public static List<SnapData> sortListBySnapDatas(List<SnapData> source) {
        if(source==null){
          source = new ArrayList<>();
          return source;
        }
          int length = source.size();
          SnapData[] c = new SnapData[length];
          for (int i= 0; i < length;++i){
              SnapData data = source.get(i);
              c[i]= data;
          }
          Arrays.sort(c, new Comparator<SnapData>() {
              @Override
              public int compare(SnapData lhs, SnapData rhs) {
                  return rhs.getDate().compareTo(lhs.getDate());
              }
          });
          // The list is cleared only after the array holds every element; clearing first would
          // lose them.
          source.clear();
          for (SnapData data:c){
              source.add(data);
          }

          return source;
      }

    /**
     * Dates are text in a year, month, day pattern with 年, 月 and 日 markers, and the later date
     * sorts first.
     */
    public static List<ListRecorderData> sortListByListRecordData(List<ListRecorderData> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        ListRecorderData[] c = new ListRecorderData[length];
        for (int i= 0; i < length;++i){
            ListRecorderData data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<ListRecorderData>() {
            @Override
            public int compare(ListRecorderData lhs, ListRecorderData rhs) {
                int result = 0;
                try {
                    // A new SimpleDateFormat is built for each comparison, so no formatter state
                    // is shared between calls.
                    Date oldDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(lhs.getDate());
                    Date newDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(rhs.getDate());
                    result = newDate.compareTo(oldDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        source.clear();
        for (ListRecorderData data:c){
            source.add(data);
        }

        return source;
    }

    /**
     * Uses the same date-string ordering and parse-failure handling as the ListRecorderData sort,
     * applied to ListSnapData.
     */
    public static List<ListSnapData> sortListByListSnapData(List<ListSnapData> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        ListSnapData[] c = new ListSnapData[length];
        for (int i= 0; i < length;++i){
            ListSnapData data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<ListSnapData>() {
            @Override
            public int compare(ListSnapData lhs, ListSnapData rhs) {
                int result = 0;
                try {
                    Date oldDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(lhs.getDate());
                    Date newDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(rhs.getDate());
                    result = newDate.compareTo(oldDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        source.clear();
        for (ListSnapData data:c){
            source.add(data);
        }

        return source;
    }

    /**
     * Sorts descending by getDate's natural order, like the SnapData sort.
     */
    public static List<RecordData> sortListByRecordData(List<RecordData> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        RecordData[] c = new RecordData[length];
        for (int i= 0; i < length;++i){
            RecordData data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<RecordData>() {
            @Override
            public int compare(RecordData lhs, RecordData rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        source.clear();
        for (RecordData data:c){
            source.add(data);
        }

        return source;
    }

    /**
     * Reverses Date's natural order so the latest instant comes first. A null element would throw
     * when compared.
     */
    public static List<Date> sortListByData(List<Date> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        Date[] c = new Date[length];
        for (int i= 0; i < length;++i){
            Date data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                return rhs.compareTo(lhs);
            }
        });
        source.clear();
        for (Date data:c){
            source.add(data);
        }

        return source;
    }

    /**
     * Puts the largest first, for example [3, 10, 7] becomes [10, 7, 3]. Null elements are not
     * allowed because compareTo is called on them.
     */
    public static List<Integer> sortList(List<Integer> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        Integer[] c = new Integer[length];
        for (int i= 0; i < length;++i){
            Integer data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs.compareTo(lhs);
            }
        });
        source.clear();
        for (Integer data:c){
            source.add(data);
        }

        return source;
    }

    /**
     * Sorts descending by getDate's natural order, newest message first.
     */
    public static List<Message> sortListByMessage(List<Message> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        Message[] c = new Message[length];
        for (int i= 0; i < length;++i){
            Message data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        source.clear();
        for (Message data:c){
            source.add(data);
        }

        return source;
    }
    public static List<TrackReport> sortListByTrackReport(List<TrackReport> source) {
        if(source==null){
            source = new ArrayList<>();
            return source;
        }
        int length = source.size();
        TrackReport[] c = new TrackReport[length];
        for (int i= 0; i < length;++i){
            TrackReport data = source.get(i);
            c[i]= data;
        }
        Arrays.sort(c, new Comparator<TrackReport>() {
            @Override
            public int compare(TrackReport lhs, TrackReport rhs) {
                int result = 0;
                try {
                    // getDate must hold a whole number that fits in an int. Each number is wrapped
                    // as milliseconds in a Date, so the comparison matches comparing the two
                    // numbers with the larger first; for example "200" sorts before "150". Text
                    // that is null, non-numeric or beyond the int range throws, is printed, and
                    // the pair compares as 0.
                    int n1 = Integer.parseInt(lhs.getDate());
                    Date old = new Date(n1);
                    int n2 = Integer.parseInt(rhs.getDate());
                    Date date = new Date(n2);
                    result = date.compareTo(old);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return  result;
            }
        });
        source.clear();
        for (TrackReport data:c){
            source.add(data);
        }

        return source;
    }

}
