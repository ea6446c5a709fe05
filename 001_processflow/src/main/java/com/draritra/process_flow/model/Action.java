/*
 * An Action is a block of ActionSteps that also records where it runs, an optional scope and an
 * optional parent action ID. Whenever a step is appended, the action's scope and parent action ID
 * are stamped onto that step.
 */
package com.draritra.process_flow.model;

public class Action extends Block<ActionStep> {
    private Environment fRunsOn;
    private final String fScope;
    private String fParentActionID;

    public Action(String name, Signature schema, Environment runsOn) {
        // With this shorter constructor, the origin defaults to the action's own name with type
        // ACTION, and the scope is null.
        this(name, schema, runsOn, new OriginIdAndType(name, OriginType.ACTION), null);
    }

    public Action(String name, Signature schema, Environment runsOn, OriginIdAndType originIdAndType, String scope) {
        super(BlockContext.createBlockContext(name, originIdAndType).withSignature(schema).withScope(scope));

        fRunsOn = runsOn;
        fScope = scope;
    }

    public Environment runsOn() {
        return fRunsOn;
    }

    @Override
    public String scope(){
        return fScope;
    }

    /**
     * Call this before adding steps. andThen copies the parent action ID into each step at the
     * moment the step is added, so steps added earlier keep the previous value.
     */
    public Action withParentActionID(String parentActionSysID){
        fParentActionID = parentActionSysID;
        return this;
    }

    public String parentActionID(){
        return fParentActionID;
    }

    @Override
    public Action andThen(IComponent component) {
        // The step is stamped before Block.andThen stores it. Components that are not ActionSteps
        // are only appended.
        if (component instanceof ActionStep) {
            ActionStep actionStep = (ActionStep) component;
            actionStep.scope(this.scope());
            actionStep.parentActionID(this.parentActionID());
        }

        super.andThen(component);

        return this;
    }
}
