/*
 * Serializable holder for the client description, nested as clientInfo with a userInfo part and a
 * deviceInfo part. Every field is public and set directly, with no checks, defaults or behaviour.
 */
package com.torbedor.iReader.bookbrowser.bean.knowledge;

import java.io.Serializable;

public class OnePointClientInfo implements Serializable {

    /**
     * clientInfo : {"userInfo":{"3rd_ad_version":"2.0","imei":"<IMEI>","appVersion":"7830","ip":"192.168.31.10","mac":"<MAC>","osVersion":"main"},"deviceInfo":{"androidVersion":"9","osversion":"10","network":"2","screenWidth":720,"screenHeight":1544,"useragent":"torbedor/1.0(androidVersion=10;model=JM-Device1;platform=android;appid=<APP_ID>;appkey=<APP_KEY>;appkey2=<APP_KEY_2>)","device":"PCRT00"}}
     */


    public ClientInfoBean clientInfo;

    /**
     * Groups the user part and the device part under one object, matching the nesting shown in the
     * sample above.
     */
    public static class ClientInfoBean implements Serializable {
        /**
         * userInfo : {"3rd_ad_version":"2.0","imei":"<IMEI>","appVersion":"7830","ip":"192.168.31.10","mac":"<MAC>","osVersion":"main"}
         * deviceInfo : {"androidVersion":"9","osversion":"10","network":"2","screenWidth":720,"screenHeight":1544,"useragent":"torbedor/1.0(androidVersion=10;model=JM-Device1;platform=android;appid=<APP_ID>;appkey=<APP_KEY>;appkey2=<APP_KEY_2>)","device":"PCRT00"}
         */

        public UserInfoBean userInfo;
        public DeviceInfoBean deviceInfo;

        /**
         * Identity and version values. All are strings, including ones shown as numbers in the
         * sample.
         */
        public static class UserInfoBean implements Serializable {
            /**
             * 3rd_ad_version : 2.0
             * imei : <IMEI>
             * appVersion : 7830
             * ip : 192.168.31.10
             * mac : <MAC>
             * osVersion : main
             */

            public String _3rd_ad_version;
            public String imei;
            public String appVersion;
            public String ip;
            public String mac;
            public String osVersion;
        }

        /**
         * Device and display details. Only screenWidth and screenHeight are ints, matching their
         * unquoted numbers in the sample; network and the two version fields stay strings even
         * though they hold digits.
         */
        public static class DeviceInfoBean implements Serializable {
            /**
             * androidVersion : 9
             * osversion : 10
             * network : 2
             * screenWidth : 720
             * screenHeight : 1544
             * useragent : torbedor/1.0(androidVersion=10;model=JM-Device1;platform=android;appid=<APP_ID>;appkey=<APP_KEY>;appkey2=<APP_KEY_2>)
             * device : PCRT00
             */

            public String androidVersion;
            public String osversion;
            public String network;
            public int screenWidth;
            public int screenHeight;
            public String useragent;
            public String device;
        }
    }
}
