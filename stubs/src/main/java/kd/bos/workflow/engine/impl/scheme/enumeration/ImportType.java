// Stand-in for the host workflow engine's scheme import choices: import the scheme, or leave it out.
package kd.bos.workflow.engine.impl.scheme.enumeration;

public enum ImportType {
    IMPORT, DONOTHING
}
