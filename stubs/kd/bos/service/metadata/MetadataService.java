// Host stand-in: the metadata service of the platform.
package kd.bos.service.metadata;

public interface MetadataService {
    /** The client metadata of a form, as JSON. */
    String loadClientFormMeta(String formId);
}
