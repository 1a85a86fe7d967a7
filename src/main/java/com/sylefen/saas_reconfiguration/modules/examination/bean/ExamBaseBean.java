/*
 * Holds a paper response parsed by Gson: a success flag, a message, and a question list that a
 * field-level adapter reads only when the JSON value is an array.
 */
package com.sylefen.saas_reconfiguration.modules.examination.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A paper as the backend answers it: flag, msg and the questions (none when the result is not a
 * list, as in a refusal).
 */
public class ExamBaseBean {

    private boolean flag;
    private String msg;
    /**
     * The annotation binds QuestionsOrNone to this field alone.
     */
    @JsonAdapter(QuestionsOrNone.class)
    private List<ExamPaperQuestionsVo> result;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExamPaperQuestionsVo> getResult() {
        return result;
    }

    /** Reads the questions of a list result; anything else reads as none. */
    static class QuestionsOrNone implements JsonDeserializer<List<ExamPaperQuestionsVo>> {
        @Override
        public List<ExamPaperQuestionsVo> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            // Arrays go back to Gson's own handling of the list type, which does not loop back
            // here because the adapter is tied to the field. Objects and plain values give null,
            // so callers check getResult() for null.
            return json.isJsonArray() ? context.<List<ExamPaperQuestionsVo>>deserialize(json, type) : null;
        }
    }
}
