/*
 * Holds a device model's manufacturer names, manufacturer URL, model number, model URL,
 * presentation URL and model names, all set once in the constructor. The two name maps are stored
 * as passed and returned as read-only views, so a null map makes its getter throw
 * NullPointerException. The strings come back exactly as given, null included.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class ModelInfo implements Serializable {

    private Map<String, String> manufacturerNames;
    private String manufacturerUrl;
    private String modelNumber;
    private String modelUrl;
    private String presentationUrl;
    private Map<String, String> modelNames;

    public ModelInfo(Map<String, String> manufacturerNames, String manufacturerUrl,
            String modelNumber, String modelUrl, String presentationUrl,
            Map<String, String> modelNames) {
        this.manufacturerNames = manufacturerNames;
        this.manufacturerUrl = manufacturerUrl;
        this.modelNumber = modelNumber;
        this.modelUrl = modelUrl;
        this.presentationUrl = presentationUrl;
        this.modelNames = modelNames;
    }

    public Map<String, String> getModelNames() {
        return Collections.unmodifiableMap(modelNames);
    }

    public Map<String, String> getManufacturerNames() {
        return Collections.unmodifiableMap(manufacturerNames);
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }
}
