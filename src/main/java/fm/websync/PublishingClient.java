package fm.websync;

import java.util.HashMap;

import app.core.BayeuxCodec;
import app.core.OptionalValue;
import app.core.SerializableBase;

/**
 * Information for a publishing client.
 */
public class PublishingClient extends SerializableBase {

  private OptionalValue state;

  /**
   * List of records.
   */
  private HashMap<String, Record> records;

  public PublishingClient() {
    // State and records start non-null, but their setters accept null, so readers cannot rely on
    // non-null later.
    this.state = new OptionalValue();

    setRecords(new HashMap<String, Record>());
  }

  public static PublishingClient getByKey(String packetKey){
    // Parsing is done entirely by BayeuxCodec; no state of this class is involved.
    return BayeuxCodec.parsePublishingClient(packetKey);
  }

  //region Properties

  /**
   * List of records.
   */
  public HashMap<String, Record> getRecords() {
    return this.records;
  }

  /**
   * The client's state.
   */
  public OptionalValue getState() {
    return this.state;
  }

  //endregion Properties

  //region Methods

  /**
   * List of records.
   */
  public void setRecords(HashMap<String, Record> recordMap){ this.records = recordMap; }

  /**
   * The client's state.
   */
  public void setState(OptionalValue state) {
    this.state = state;
  }

  //endregion Methods

}
