/*
 * Shared string names for data stream processing: step and block name prefixes, input and output
 * keys used by paging, page-plan and parsing steps, template and header names, and text shown to
 * users. Steps look values up by these names, so changing a constant renames that key for every
 * place that uses it through this interface.
 */
package com.draritra.process_flow.stream;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface IDataStreamConstants {
  public static final String DATASTREAM_PREPROCESS_STEP_BLOCK_PREFIX = "preprocess";

  public static final String DATASTREAM_ACTION_WRAPPER = "DS_action_wrapper";
  public static final String GLIDE_SHIFT_STEP = "Glide_Shift_";
  public static final String VPP_BUILDER_STEP = "VPP_Builder_";

  public static final String VIRTUAL_PAGE_PLAN_INPUT = "virtual_page_plan";
  public static final String VIRTUAL_PAGE_PAGES_INPUT = "virtual_page_pages";

  public static final String RECORD_STORAGE_INPUT = "record_storage_input";
  public static final String PAGINATING_STREAM_PROXY_OUTPUT = "paginating_stream_proxy";

  public static final String VPP_OUTPUT_DATA_STREAM = "ds_parsed_stream";
  public static final String VPP_INPUT_VARIABLES = "ds_input_page_variables";
  public static final String VPP_OUTPUT_VARIABLES = "ds_output_page_variables";
  public static final String VPP_OUTPUT_RESPONSE_HEADERS = "response_headers";
  public static final String VPP_INPUT_METADATA = "ds_input_page_metadata";

  public static final String DATASTREAM$ = "Datastream$";
  public static final String DATASTREAM_TEMPLATE_NAME = "DATASTREAM";
  public static final String ATTACHMENT_ID = "attachmentId";
  public static final String CONTENT_LENGTH = "Content-Length";
  public static final String PAGINATION_VARIABLE_MAP_INPUT = "pagination_variable_map";

  public static final String PAGINATION_CONFIG_INPUT = "pagination_config";
  public static final String SPLIT_STREAM_OUTPUT = "split_stream";
  public static final String UPDATED_VARIABLE_MAP_OUTPUT = "updated_page_variables";
  public static final String PAGINATION_VARIABLE_CONTINUE = "getNextPage";

  public static final String INPUT_COMPLEX_OBJECT = "co_input";

  /**
   * Groups the page plan, page, input variable and metadata input names so one membership check
   * can tell whether a name belongs to this set.
   */
  public static final Set<String> DATASTREAM_ACTION_INPUTS =
      new HashSet<>(Arrays.asList(VIRTUAL_PAGE_PAGES_INPUT, VIRTUAL_PAGE_PLAN_INPUT,
          VPP_INPUT_VARIABLES, VPP_INPUT_METADATA));

  /**
   * HTML markup for display next to data stream messages, not a lookup key.
   */
  public static final String DATASTREAM_LEARN_MORE =
      "<a href=\"api/now/v1/context_doc_url/CSHelp:data-stream-actions\">Learn more.</a>";

  /**
   * Error text used when a flow is asked to pause while a data stream action is still running.
   */
  public static final String QUIESCE_WHILE_PROCESSING_ERR_MESSAGE =
      "Cannot pause the flow while processing Data Stream action.";
  /**
   * Input names that DataStreamConsumer binds on the body block to the current item count and page
   * count.
   */
  public static final String ITEM_COUNT = "item_count";
  public static final String PAGE_COUNT = "page_count";
}
