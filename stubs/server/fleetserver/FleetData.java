// Stand-in for the fleet server's database: the made-up fleet that FleetServer reads from
// fleet-data.json with Gson. Times are stored as minutes before the server's start ("minutesAgo"),
// so that today's data stays today's; FleetServer turns them into dates when it answers.
package fleetserver;

import java.util.List;

class FleetData {
    String companyName;
    List<User> users;
    List<Org> orgs;
    List<Vehicle> vehicles;
    List<AlarmGroup> alarmGroups;
    List<Alarm> alarms;
    List<Download> downloads;

    static class User {
        long id;
        long roleId;
        String username;
        String password;
        String companyNo;
        String realName;
        String roleName;
        String roleType;
        String orgName;
        List<String> checkedAlarmTypes;
    }

    static class Org {
        long id;
        String name;
        List<Org> children;
    }

    static class Vehicle {
        long id;
        long orgId;
        String vehicleNo;
        boolean online;
        int plateColor;
        String plateColorName;
        String engineNo;
        String facilityNo;
        String sim;
        String totalMileage;
        String driverName;
        List<Channel> channels;
        Location location;              // null: the vehicle has never reported a position
        List<double[]> track;           // [minutesAgo, BD09 latitude, BD09 longitude]
        List<Recording> recordings;
    }

    /** Serialized as is: the fields are those of the app's bean.Channel. */
    static class Channel {
        long channelId;
        int codeStreamType;
        int videoType;
    }

    static class Location {
        double lat;                     // BD09LL
        double lng;
        int minutesAgo;
        String address;
        String speed;
        String height;
        String dayMileage;
    }

    static class Recording {
        long channelId;
        int startMinutesAgo;
        int minutes;
        int codeStreamType;             // 1 main stream, 2 sub stream (0 in a query means all)
        int storageType;                // 1 main storage, 2 backup storage
    }

    static class AlarmGroup {
        int alarmSource;
        String alarmSourceName;
        List<String[]> types;           // [alarmType code, alarmType name]
    }

    static class Alarm {
        long id;
        long vehicleId;
        String alarmNo;
        String alarmIdentityNo;
        int alarmSource;
        int alarmType;
        int level;
        int minutesAgo;
        int minutes;
        double lat;
        double lng;
        String address;
        String addressEnd;
        int speed;
        int speedEnd;
        long processBy;                 // id of the user who handled it, 0 if not handled
        int processMinutes;
        List<Accessory> accessories;
    }

    static class Accessory {
        int type;                       // 0 image, 2 video
        int format;
        String file;
    }

    static class Download {
        String name;
        int size;
    }
}
