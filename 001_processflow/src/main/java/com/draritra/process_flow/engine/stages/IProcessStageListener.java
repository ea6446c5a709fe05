package com.draritra.process_flow.engine.stages;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draritra.process_flow.engine.ProcessStage;

/**
 * Interface for clients to receive notifications about Process Stages changing for a given Process plan
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public interface IProcessStageListener {

	 void update(ProcessStage stage);
}
