/*
 * Mutable pair of a table name and a business scene, set through the constructor or the setters.
 */
package kd.bos.portal.service.dto;

public class DataCollectDTO {

    private String tableName;

    private String businessScene;


    /**
     * Either value may be null; the class applies no checks.
     */
    public DataCollectDTO(String tableName, String businessScene) {
        this.tableName = tableName;
        this.businessScene = businessScene;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getBusinessScene() {
        return businessScene;
    }

    public void setBusinessScene(String businessScene) {
        this.businessScene = businessScene;
    }
}
