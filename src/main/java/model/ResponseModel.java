package model;

import java.util.List;

/** A parsed response: records and rewards, each with a detail. */
public class ResponseModel {

    public static class Payload {
        public List<Record> records;
        public List<Reward> rewards;
    }

    public static class Record {
        public long id;
        public Detail detail;
    }

    public static class Reward {
        public long amount;
        public Detail detail;
    }

    public static class Detail {
        public String value;
    }
}
