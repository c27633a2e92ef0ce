// Stand-in for the host workflow engine's scheme import parameter: one exported scheme package and what to do with it.
package kd.bos.workflow.engine.impl.scheme.model;

import kd.bos.workflow.engine.impl.scheme.enumeration.ImportType;

public class ImportSchemeParameter {

    private final ImportType importType;

    private final String schemeContent;

    public ImportSchemeParameter(ImportType importType, String schemeContent) {
        this.importType = importType;
        this.schemeContent = schemeContent;
    }

    public ImportType getImportType() {
        return importType;
    }

    public String getSchemeContent() {
        return schemeContent;
    }
}
