/*
 * Buffers items and passes them to flushBatch in groups of batchSize; write flushes on its own
 * when the buffer fills, and callers call flush at the end for any remainder.
 */
package kd.bos.workflow.devops.content;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量写
 *
 */
public abstract class BatchWriter<T> {
    private int batchSize;
    private List<T> list;

    public BatchWriter(int batchSize) {
        this.batchSize = batchSize;
        list = new ArrayList<>(batchSize);
    }

    public void write(T item) {
        list.add(item);
        if (list.size() >= batchSize) {
            flush();
            // A fresh list after the automatic flush leaves the flushed list untouched for the
            // subclass.
            list = new ArrayList<>(batchSize);
        }
    }
    
    public void flush() {
        if (!list.isEmpty()) {
            flushBatch(list);
        }
    }
    
    protected abstract void flushBatch(List<T> dataList);
}
