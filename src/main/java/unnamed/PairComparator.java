package unnamed;

import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Kind 2 maps a task id to that stored task as a map that also holds the id.
 */
public final class PairComparator implements Function {
    public final int kind;
    public final JSONObject tasks;

    public PairComparator(int kind, JSONObject tasks) {
        this.kind = kind;
        this.tasks = tasks;
    }

    @Override
    public Object apply(Object id) {
        Map task = (Map) ValueUtils.unwrap(tasks.optJSONObject((String) id));
        task.put("id", id);
        return task;
    }
}
