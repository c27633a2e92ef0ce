// Stand-in for the workflow engine's job entity manager.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface JobEntityManager {

    JobEntity create();

    void insert(JobEntity job);

    List<JobEntity> findByQueryFilters(QFilter[] filters);
}
