-- Tables that the code's SQL names, in their plainest working form (H2, MySQL mode).
-- A line "-- entity <number> [field=column ...]" ties the next table to a data entity: the store
-- keeps the table in step with the entity's objects (a column "f<field>" holds each field).
-- entity bos_privacy_policy
CREATE TABLE t_bas_privacy_policy (fid BIGINT PRIMARY KEY, fversion VARCHAR(100), ftype VARCHAR(10), fstatus VARCHAR(10), fcreatedate TIMESTAMP);
-- entity bos_user_params_config
CREATE TABLE t_bas_user_paras_config (fid BIGINT PRIMARY KEY, fuserid BIGINT, fusenewportal VARCHAR(10));
-- entity bos_portal_current_menu user=fuserid
CREATE TABLE t_bas_portal_current_menu (fid BIGINT PRIMARY KEY, fuserid BIGINT, fappid VARCHAR(100), fmenuid VARCHAR(100), fmodifytime TIMESTAMP);
-- entity perm_pswstrategy
CREATE TABLE t_perm_pswstrategy (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
-- entity privacystatementtpl
CREATE TABLE t_perm_privacystmttpl (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
-- entity privacystatement
CREATE TABLE t_perm_privacystmt (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fversion VARCHAR(100));
-- entity perm_alluserappblacklist
CREATE TABLE t_perm_appblacklist (fid BIGINT PRIMARY KEY);
-- entity custom_help_page_list
CREATE TABLE t_bas_custom_help (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fonstatus VARCHAR(10));
CREATE TABLE T_BAS_DEFAULT_PARAMS (fid BIGINT AUTO_INCREMENT PRIMARY KEY, fparam_key VARCHAR(200), fparam_value VARCHAR(2000), fparam_type VARCHAR(10));
CREATE TABLE T_BAS_FILTERSCHEME (FSCHEMEID VARCHAR(100) PRIMARY KEY, FUSERID BIGINT, FISFIXED VARCHAR(10), FFILTER VARCHAR(2000));
CREATE TABLE T_BAS_SHAREFILTERSCHEME (FID BIGINT PRIMARY KEY, FSCHEMEID VARCHAR(100));
CREATE TABLE T_BAS_SCHEMESHAREUSERS (FID BIGINT, FBASEDATAID BIGINT);
CREATE TABLE T_META_MENURUNTIME (FID VARCHAR(100) PRIMARY KEY);
CREATE TABLE T_META_MENURUNTIME_L (FID VARCHAR(100), FLOCALEID VARCHAR(20), FNAME VARCHAR(200));
-- entity bos_devportal_bizapp number=fappid bizcloud=fcloudid
CREATE TABLE T_META_APPRUNTIME (FID VARCHAR(100) PRIMARY KEY, FAPPID VARCHAR(100), FCLOUDID VARCHAR(100));
CREATE TABLE t_bas_wxqyh (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_wxgzh (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_dingding (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_fly_book (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_welink (fid BIGINT PRIMARY KEY);
CREATE TABLE t_perm_weakpsw (fid BIGINT PRIMARY KEY);
-- entity operate_scheme
CREATE TABLE t_bd_secondauthscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(100), fverifyoperate VARCHAR(600), fbizappid VARCHAR(100), fverifymode INT, fenable INT, fauthonce INT);
-- entity bos_confirm_orgentity
CREATE TABLE t_bd_signconfirmorg (fid BIGINT PRIMARY KEY, fschemeid BIGINT, forgid BIGINT, fisincludesuborg VARCHAR(10));
CREATE TABLE t_ec_contractsubject (fid BIGINT PRIMARY KEY, fcompanyseal VARCHAR(500), fsignatureid VARCHAR(100));
CREATE TABLE t_ec_companyauth (fid BIGINT PRIMARY KEY, fcompanyseal VARCHAR(500), fsignatureid VARCHAR(100));
CREATE TABLE t_perm_userprivacystmt (fid BIGINT PRIMARY KEY);
CREATE TABLE t_msg_notice (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_proverbs (fid BIGINT PRIMARY KEY);
-- entity portal_scheme bizapp=fbizappid
CREATE TABLE t_bas_mainpagelayout (fid BIGINT PRIMARY KEY, fbizappid VARCHAR(100));
CREATE TABLE t_bas_schemegroup (fid BIGINT PRIMARY KEY);
CREATE TABLE t_bas_industry_version (fid VARCHAR(100) PRIMARY KEY, fproductnumber VARCHAR(100), fversion VARCHAR(100), fupgradetime TIMESTAMP);
CREATE TABLE t_bos_ec_seal (fid BIGINT PRIMARY KEY, fsealtypeid BIGINT, fsignatureid VARCHAR(100), fisdefault VARCHAR(10), fremark VARCHAR(500), fsubjecttype VARCHAR(10), fsubjectid BIGINT, fcompanyseal VARCHAR(500), fmodifierid BIGINT, fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fcreatorid BIGINT);
CREATE TABLE t_sec_user_u (fid BIGINT PRIMARY KEY, flastlogintime TIMESTAMP, flastloginip VARCHAR(100));
