/*
 * Records the type of a flow's top block and a map of origin id and type entries keyed by string,
 * read from and written to JSON.
 */
package com.draritra.process_flow.engine;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draritra.process_flow.model.OriginIdAndType;
import com.draritra.process_flow.model.OriginType;

import java.util.HashMap;
import java.util.Map;

public class FlowDetail {

  private OriginType fTopBlockType;
  private Map<String, OriginIdAndType> fOriginIdAndTypes;

  @JsonCreator
  public FlowDetail(
      @JsonProperty("topBlockType") OriginType topBlockType,
      @JsonProperty("originIdAndTypes") Map<String, OriginIdAndType> originIdAndTypes
  ) {
      super();
      fTopBlockType = topBlockType;
      fOriginIdAndTypes = originIdAndTypes;

      // A missing map in the JSON becomes an empty HashMap, so getOriginIdAndTypes never returns
      // null.
      if (fOriginIdAndTypes == null) {
          fOriginIdAndTypes = new HashMap<>();
      }
  }

  @JsonProperty("topBlockType")
  public OriginType getTopBlockType() {
      return fTopBlockType;
  }

  @JsonProperty("topBlockType")
  public void setTopBlockType(OriginType topBlockType) {
      fTopBlockType = topBlockType;
  }

  /**
   * True only for ACTION or ACTION_CUSTOM top blocks; a null type gives false.
   */
  public boolean getIsActionTypeSnapshot() {
      return OriginType.ACTION == fTopBlockType
          || OriginType.ACTION_CUSTOM == fTopBlockType;
  }

  @JsonProperty("originIdAndTypes")
  public Map<String, OriginIdAndType> getOriginIdAndTypes() {
      return fOriginIdAndTypes;
  }
}
