// Stand-in for the host platform's entity metadata: one property of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
