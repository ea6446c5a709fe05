/*
 * Describes one remote file or directory entry as a Jackson and Java-serializable bean: its name,
 * times, ownership, permissions, size, type, source and target paths, and separate status objects
 * for processing and for cleanup. Each setter carries an explicit @JsonProperty name, while most
 * getters use plain bean naming. Jackson pairs a getter and setter that share a property name, so
 * the setter's explicit name is the key used for both reading and writing. The fFileInfos list
 * holds entries of this same type, so a directory entry can carry its children and serialize as a
 * nested tree.
 */
package com.draritra.process_flow.operation.sftp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Null fields are left out of the JSON, so an entry whose statuses, children or retry data were
 * never set serializes without those keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileInfo
    implements Serializable
{
    /**
     * Pins the class identity used by Java serialization; changing it makes previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 5552814278795174150L;
    private String fSysId;
    private String fName;
    private String fTargetFileName;
    /**
     * The times are boxed Integers, so they stay null, and are omitted from JSON, until a value is
     * supplied.
     */
    private Integer fATime;
    private Integer fMTime;
    private String fGid;
    private String fUid;
    private Integer fPermissions;
    /**
     * The JSON key for this field comes from the annotation on its setter
     * ("unixStylePermissions"), so renaming the Java accessors does not change the wire name.
     */
    private String fUnixStylePermissoins;
    private String fPermissionsAsText;
    private Long fSize;
    private String fType;
    private String fOwner;
    private String fGroup;
    private String fSourcePath;
    private String fTargetPath;
    /**
     * Processing and cleanup each get their own status object, so a file can, for example, be
     * copied successfully and still record an error during cleanup.
     */
    private SftpFileProcessStatus fProcessStatus;
    private SftpFileProcessStatus fCleanupStatus;
    /**
     * Child entries of the same type; null for a plain file unless set, and serialized recursively
     * through the same rules as this object.
     */
    private List<FileInfo> fFileInfos;
    private String fContextId;
    private Integer fIndex;
    private Integer fRetryCount;
    private Integer fParentDirIndex;

    public String getName() {
        return fName;
    }
    @JsonProperty("name")
    public void setName(String name) {
        fName = name;
    }
    public Integer getaTime() {
        return fATime;
    }
    @JsonProperty("aTime")
    public void setaTime(Integer aTime) {
        fATime = aTime;
    }
    public Integer getmTime() {
        return fMTime;
    }
    @JsonProperty("mTime")
    public void setmTime(Integer mTime) {
        fMTime = mTime;
    }
    public String getGid() {
        return fGid;
    }
    @JsonProperty("gId")
    public void setGid(String gid) {
        fGid = gid;
    }
    public String getUid() {
        return fUid;
    }
    @JsonProperty("uId")
    public void setUid(String uid) {
        fUid = uid;
    }
    public Integer getPermissions() {
        return fPermissions;
    }
    @JsonProperty("permissions")
    public void setPermissions(Integer permisions) {
        fPermissions = permisions;
    }
    public String getPermissionsAsText() {
        return fPermissionsAsText;
    }
    @JsonProperty("permissionsAsText")
    public void setPermissionsAsText(String permissionsAsText) {
        fPermissionsAsText = permissionsAsText;
    }
    public Long getSize() {
        return fSize;
    }
    @JsonProperty("size")
    public void setSize(Long size) {
        fSize = size;
    }
    public String getType() {
        return fType;
    }
    @JsonProperty("type")
    public void setType(String type) {
        fType = type;
    }
    public String getOwner() {
        return fOwner;
    }
    @JsonProperty("owner")
    public void setOwner(String owner) {
        fOwner = owner;
    }
    public String getGroup() {
        return fGroup;
    }
    @JsonProperty("group")
    public void setGroup(String group) {
        fGroup = group;
    }
    /**
     * Returns the stored list itself, so changes a caller makes to it are visible through this
     * entry.
     */
    public List<FileInfo> getFileInfos() {
        return fFileInfos;
    }
    @JsonProperty("fileInfos")
    public void setFileInfos(List<FileInfo> fileInfos) {
        fFileInfos = fileInfos;
    }
    public String getSourcePath() {
        return fSourcePath;
    }
    @JsonProperty("sourcePath")
    public void setSourcePath(String sourcePath) {
        fSourcePath = sourcePath;
    }
    public String getTargetPath() {
        return fTargetPath;
    }
    @JsonProperty("targetPath")
    public void setTargetPath(String targetPath) {
        fTargetPath = targetPath;
    }
    public SftpFileProcessStatus getProcessStatus() {
        return fProcessStatus;
    }
    @JsonProperty("processStatus")
    public void setProcessStatus(SftpFileProcessStatus sftpFileProcessStatus) {
        fProcessStatus = sftpFileProcessStatus;
    }

    public SftpFileProcessStatus getCleanupStatus() {
        return fCleanupStatus;
    }

    @JsonProperty("cleanupStatus")
    public void setCleanupStatus(SftpFileProcessStatus cleanupStatus) {
        fCleanupStatus = cleanupStatus;
    }

    public String getUnixStylePermissoins() {
        return fUnixStylePermissoins;
    }
    @JsonProperty("unixStylePermissions")
    public void setUnixStylePermissoins(String unixStylePermissoins) {
        this.fUnixStylePermissoins = unixStylePermissoins;
    }
    @JsonIgnore
    public String getTargetFileName() {
        return fTargetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.fTargetFileName = targetFileName;
    }

    public String getContextId() {
        return fContextId;
    }

    @JsonProperty("contextId")
    public void setContextId(String contextId) {
        this.fContextId = contextId;
    }

    public Integer getIndex() {
        return fIndex;
    }

    @JsonProperty("index")
    public void setIndex(Integer index) {
        this.fIndex = index;
    }

    public Integer getParentDirIndex() {
        return fParentDirIndex;
    }

    @JsonProperty("parentDirIndex")
    public void setParentDirIndex(Integer parentDirIndex) {
        this.fParentDirIndex  = parentDirIndex;
    }

    public Integer getRetryCount()
    {
        return fRetryCount;
    }

    @JsonProperty("retryCount")
    public void setRetryCount(Integer retryCount)
    {
        this.fRetryCount = retryCount;
    }

    public String getSysId() {
        return fSysId;
    }

    /**
     * The parameter shares the field's name, so the assignment needs "this." to reach the field.
     */
    @JsonProperty("sysId")
    public void setSysId(String fSysId) {
        this.fSysId = fSysId;
    }
}
