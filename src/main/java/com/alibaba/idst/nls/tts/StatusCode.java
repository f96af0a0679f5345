/*
 * Lists the integer codes reported by the TTS layer. PlayCode values 0 to 7 cover synthesis and
 * playback callbacks: 4 marks the end of fetched data, and 5 means nothing has been produced yet.
 * InitCode values cover engine initialisation.
 */
package com.alibaba.idst.nls.tts;

public interface StatusCode {
    public static interface PlayCode {
        /**
         * 成功， 回调占位值
         */
        int SUCCESS = 0;

        /**
         * 无效的输入文本，请检查输入的参数是否符合要求／文档
         */
        int INVALID_ARGUMENT = 1;

        /**
         * 无效的音色名字，请检查音色名字是否符合文档
         */
        int INVALID_VOICE_NAME = 2;

        /**
         * 内存申请失败，表示合成引擎分配内存单元失败
         */
        int MEMORY_ALLOCATE_ERROR = 3;

        /**
         * 表示获取合成数据的调用已经结束，简单地可将这个理解为eof
         */
        int FETCH_DATA_END = 4;

        /**
         * 暂时没有数据产生
         */
        int NO_SPEECH_DATA = 5;

        /**
         * 任何错误，如内部解析文本或语音错误
         */
        int ANY_ERROR = 6;

        /**
         * 已无引擎使用，当出现在调用stop之后的回调信息中
         */
        int UNKNOWN_VOICE = 7;
    }

    /**
     * 0 is success and each failure is a distinct negative value from -1 to -14, so a result below
     * zero signals an initialisation failure.
     */
    public static interface InitCode {

        int SUCCESS = 0;

        int CONFIGISNULL = -1;

        int TLDATANOTEXIST = -2;

        int AUTHFAIL = -3;

        int TADATANOTEXIST = -4;

        int TPDATANOTEXIST = -5;

        int TPDATAERROR = -6;

        int RESPONSEERROR = -7;

        int RESPONSEINVALID = -8;

        int URLERROR = -9;

        int NOTNEEDAUTH = -10;

        int AUTHFAILDELAY = -11;

        int AUTHRESPONSEINVALID = -12;

        int AUTHERROR = -13;

        int TADATAINVALID = -14;
    }
}
