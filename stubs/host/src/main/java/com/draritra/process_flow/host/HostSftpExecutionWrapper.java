// Stand-in for the remote agent's SFTP client: runs the file command on this machine's file system
// instead of on the hosts named (the remote agent is not rebuilt).
package com.draritra.process_flow.host;

import static com.draritra.process_flow.operation.sftp.SftpActionConstants.*;

import com.draritra.process_flow.operation.sftp.ISftpExecutionWrapper;
import com.draritra.process_flow.operation.sftp.model.FileInfo;
import com.draritra.process_flow.operation.sftp.model.SftpConnectionDetails;
import com.draritra.process_flow.operation.sftp.model.SftpOpOutput;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.glide.util.StringUtil;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Paths are taken as given. get_file_list answers a JSON list of FileInfo (name relative to the
 * path, size, type, mTime, permissions); the other commands answer "success". Filters are
 * comma-separated globs on entry names; include_subfolders makes listing, removing and copying
 * recurse. A missing path or an I/O error is the failure. Source and target details are not used.
 */
public class HostSftpExecutionWrapper implements ISftpExecutionWrapper {

    @Override
    public SftpOpOutput execute(Map<String, String> params, SftpConnectionDetails src, SftpConnectionDetails target) {
        SftpOpOutput output = new SftpOpOutput();
        try {
            Path path = Paths.get(params.get("path"));
            switch (params.get("command")) {
            case GET_FILE_LIST_COMMAND:
                List<FileInfo> infos = new ArrayList<>();
                for (Path entry : select(path, params)) {
                    infos.add(info(path, entry));
                }
                output.setSuccess(new ObjectMapper().writeValueAsString(infos));
                return output;
            case CREATE_DIRECTORY_COMMAND:
                Files.createDirectories(path);
                break;
            case DELETE_DIRECTORY_COMMAND:
                if (!Files.isDirectory(path)) {
                    output.setFailure("Not a directory: " + path);
                    return output;
                }
                if (StringUtil.toBoolean(params.get(INCLUDE_SUBFOLDERS))) {
                    try (Stream<Path> tree = Files.walk(path)) {
                        for (Path entry : tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                            Files.delete(entry);
                        }
                    }
                } else {
                    Files.delete(path);
                }
                break;
            case REMOVE_FILE_COMMAND:
                Files.delete(path);
                break;
            case REMOVE_FILES_COMMAND:
                for (Path file : select(path, params)) {
                    if (Files.isRegularFile(file)) {
                        Files.delete(file);
                    }
                }
                break;
            case RENAME_FILE_OR_DIRECTORY_COMMAND:
                Files.move(path, Paths.get(params.get("new_path")));
                break;
            case COPY_FILE_COMMAND:
                Files.copy(Paths.get(params.get(SOURCE_FILE_PATH)), Paths.get(params.get(TARGET_FILE_PATH)),
                    StandardCopyOption.REPLACE_EXISTING);
                break;
            case COPY_DIRECTORY_COMMAND:
                Path from = Paths.get(params.get(SOURCE_DIRECTORY));
                Path to = Paths.get(params.get(TARGET_DIRECTORY));
                for (Path file : select(from, params)) {
                    if (Files.isRegularFile(file)) {
                        Path copy = to.resolve(from.relativize(file).toString());
                        Files.createDirectories(copy.getParent());
                        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                break;
            case SET_FILE_ATTRIBUTES_COMMAND:
                if (StringUtil.notNil(params.get(PERMISSIONS))) {
                    Files.setPosixFilePermissions(path, permissions(Integer.parseInt(params.get(PERMISSIONS), 8)));
                }
                if (StringUtil.notNil(params.get(MODIFIED_TIMESTAMP))) {
                    Files.setLastModifiedTime(path, FileTime.from(Long.parseLong(params.get(MODIFIED_TIMESTAMP)),
                        TimeUnit.SECONDS));
                }
                break;
            default:
                output.setFailure("Unknown command: " + params.get("command"));
                return output;
            }
            output.setSuccess(STATUS_SUCCESS);
        } catch (IOException | RuntimeException e) {
            output.setFailure(message(e));
        }
        return output;
    }

    static String message(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * The entries under dir (all levels with include_subfolders) whose names pass the filters.
     */
    private static List<Path> select(Path dir, Map<String, String> params) throws IOException {
        Predicate<Path> included = matches(params.get(INCLUDE_FILES), true);
        Predicate<Path> excluded = matches(params.get(EXCLUDE_FILES), false);
        int depth = StringUtil.toBoolean(params.get(INCLUDE_SUBFOLDERS)) ? Integer.MAX_VALUE : 1;
        try (Stream<Path> tree = Files.walk(dir, depth)) {
            return tree.filter(entry -> !entry.equals(dir) && included.test(entry.getFileName())
                && !excluded.test(entry.getFileName())).sorted().collect(Collectors.toList());
        }
    }

    /**
     * @param whenBlank the answer when no glob is given
     */
    private static Predicate<Path> matches(String globs, boolean whenBlank) {
        if (StringUtil.isWhiteSpace(globs)) {
            return name -> whenBlank;
        }
        List<PathMatcher> matchers = new ArrayList<>();
        for (String glob : globs.split(",")) {
            matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + glob.trim()));
        }
        return name -> matchers.stream().anyMatch(matcher -> matcher.matches(name));
    }

    private static FileInfo info(Path dir, Path entry) throws IOException {
        FileInfo info = new FileInfo();
        info.setName(dir.relativize(entry).toString());
        info.setType(Files.isDirectory(entry) ? TYPE_DIRECTORY : TYPE_FILE);
        info.setSize(Files.size(entry));
        info.setmTime((int) Files.getLastModifiedTime(entry).to(TimeUnit.SECONDS));
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(entry);
        int mode = 0;
        for (PosixFilePermission permission : PosixFilePermission.values()) {
            mode = mode << 1 | (permissions.contains(permission) ? 1 : 0);
        }
        info.setPermissions(mode);
        info.setUnixStylePermissoins(PosixFilePermissions.toString(permissions));
        return info;
    }

    /**
     * Mode bits (e.g. 0640) to permissions: PosixFilePermission's order is owner read down to
     * others execute, the bits from 0400 down to 01.
     */
    private static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < all.length; i++) {
            if ((mode & 1 << (all.length - 1 - i)) != 0) {
                permissions.add(all[i]);
            }
        }
        return permissions;
    }
}
