package host;

import static host.Scripts.has;
import static host.Scripts.run;

import org.junit.jupiter.api.Test;

/** B4: the cache tool shows and clears the initial-version and new-portal caches. */
class CacheToolTest {
    @Test
    void cachedAnswersStayUntilCleared() {
        String out = run("""
                user 5 carol
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":true}
                open clear_newportal_cache
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                data bos_user_params_config {"id":9,"userid":5,"usenewportal":false}
                sql insert into T_BAS_DEFAULT_PARAMS (fid, fparam_key) values (1, 'cosmic_initial_version_6')
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                item toolbarap clear_newportal_cache
                item toolbarap clear_iniversion_cache
                item toolbarap get_newportal_cache
                item toolbarap get_iniversion_cache
                """);
        has(out, "get_newportal_cache\nvalue: user_newportal_cache = true",
                "get_newportal_cache\n> item toolbarap get_iniversion_cache\n> item toolbarap clear_newportal_cache",
                "success: clear newportal cache success.", "success: clear initail version success.",
                "get_newportal_cache\nvalue: user_newportal_cache = false", "value: iniversion_cache = true");
    }
}
