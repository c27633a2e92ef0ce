// Stand-in for the host workflow engine's migration analysis: the base data found here by their id with another number.
package kd.bos.workflow.engine.impexp.model;

public class NumberInconsistentBaseData {
}
